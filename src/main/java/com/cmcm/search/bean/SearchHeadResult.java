/*
 * Carries a single integer head type for a search header.
 */
package com.cmcm.search.bean;

public class SearchHeadResult {
    public int headType;

    public SearchHeadResult() {
    }

}
