/*
 * Callback that receives the merged search card list once all queries have reported.
 */
package com.cmcm.search.impl;

import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.ArrayList;

public interface SearchDataListener {
    void onDataReady(ArrayList<CardDataBO> arrayList);
}
