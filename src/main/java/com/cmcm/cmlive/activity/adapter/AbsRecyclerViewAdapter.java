/*
 * Base for RecyclerView adapters that report a picked video through a VideoAdapterListener and
 * expose a PageShowListener that subclasses can consult or replace.
 */
package com.cmcm.cmlive.activity.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.view.card.PageShowListener;

public abstract class AbsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public VideoAdapterListener listener;
    /**
     * The default returns true unconditionally, so until a caller assigns another listener the
     * page counts as showing.
     */
    public PageShowListener pageShowListener = new PageShowListener() {
        @Override
        public boolean isPageShowing() {
            return true;
        }
    };

    public interface VideoAdapterListener {
        void onVideoSelected(VideoDataInfo videoDataInfo, Bitmap clickItemImage, int mRtype);
    }

}
