/*
 * Carries a list of country objects for search results; the list starts empty.
 */
package com.cmcm.search.bean;

import com.cmcm.user.global.presenter.bo.CountryBo;

import java.util.ArrayList;

public class SearchGlobalResult{
    public ArrayList<CountryBo> countries = new ArrayList<>();

    public SearchGlobalResult() {

    }
}
