/*
 * RecyclerView subclass that keeps a type string set through setType and exposes, through
 * getCurrentShowMap, a HashMap from Integer keys to CardDataBO.
 */
package com.cmcm.user;

import android.support.v7.widget.RecyclerView;

import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.HashMap;

public class FeedRecyclerView extends RecyclerView {

    private HashMap<Integer, CardDataBO> currentShowMap;
    protected FeedRecyclerView() {
        super(null);
    }
    public interface FeedScrollListener{

    }

    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public HashMap<Integer, CardDataBO> getCurrentShowMap() {
        return currentShowMap;
    }
}
