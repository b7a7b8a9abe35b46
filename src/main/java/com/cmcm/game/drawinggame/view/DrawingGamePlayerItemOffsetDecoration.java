/*
 * Item decoration for the player list that checks for a LinearLayoutManager and then returns,
 * leaving every item's offsets as RecyclerView passes them in.
 */
package com.cmcm.game.drawinggame.view;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DrawingGamePlayerItemOffsetDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (!(layoutManager instanceof LinearLayoutManager))
        {
            return;
        }
    }
}
