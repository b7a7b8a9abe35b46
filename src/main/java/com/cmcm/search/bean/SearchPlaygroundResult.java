/*
 * Holds two card lists for search results, highlights and ordinary cards, each starting empty.
 */
package com.cmcm.search.bean;

import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.ArrayList;

public class SearchPlaygroundResult {
    public ArrayList<CardDataBO> highlights = new ArrayList<CardDataBO>();
    public ArrayList<CardDataBO> cards = new ArrayList<CardDataBO>();

    public static class PlaygroundEntry{
    }
}
