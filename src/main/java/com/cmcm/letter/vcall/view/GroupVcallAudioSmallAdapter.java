/*
 * Recycler adapter for the compact seat strip. It works the same way as the full-size adapter but
 * inflates item_group_vcall_audio_small into GroupVcallAudioSmallHolder. createViewHolder and
 * onCreateViewHolder both delegate to inflateHolder, so viewType is ignored and there is one row
 * layout.
 */
package com.cmcm.letter.vcall.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cm.common.adapter.BaseRecyclerAdapter;
import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cm.common.adapter.OnItemClickListener;
import com.live.royal.R;

public class GroupVcallAudioSmallAdapter extends BaseRecyclerAdapter {

    public GroupVcallAudioSmallAdapter(final Context ctx,
                                       final OnItemClickListener itemClickListener) {
        super(ctx, itemClickListener);
    }

    @Override
    public final BaseRecyclerViewHolder createViewHolder(final ViewGroup parent) {
        return inflateHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateHolder(parent);
    }

    private GroupVcallAudioSmallHolder inflateHolder(final ViewGroup parent) {
        // attachToRoot is false so that the RecyclerView adds the row itself.
        return new GroupVcallAudioSmallHolder(inflater.inflate(R.layout.item_group_vcall_audio_small,
                parent, false), context);
    }

    @Override
    public final void clear() {
        super.clear();
    }
}
