/*
 * Callback through which the assembled card list and its changed flag are delivered.
 */
package com.cmcm.user.follow.listener;

import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.ArrayList;

public interface DataRequestListener {

    /**
     * data loaded
     */
    void onDataLoaded(ArrayList<CardDataBO> cards, boolean isChanged);
}
