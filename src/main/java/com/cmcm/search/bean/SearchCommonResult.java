/*
 * Holds one group of search results: its keyword, a total count, a result type fixed by the
 * constructor, and a card list that starts empty.
 */
package com.cmcm.search.bean;

import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.ArrayList;

public class SearchCommonResult {
    public String keyword;
    public int total;
    public int resultType;
    public ArrayList<CardDataBO> cards = new ArrayList<CardDataBO>();

    public SearchCommonResult(int resultType) {
        this.resultType = resultType;
    }
}
