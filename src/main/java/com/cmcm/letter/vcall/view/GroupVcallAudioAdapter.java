/*
 * Recycler adapter that shows each GroupAudioUser as a full-size seat row through
 * GroupVcallAudioHolder. Both holder-creation entry points go through inflateHolder and ignore
 * viewType, so the list has a single row layout. The inflater and context come from
 * BaseRecyclerAdapter.
 */
package com.cmcm.letter.vcall.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cm.common.adapter.BaseRecyclerAdapter;
import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cm.common.adapter.OnItemClickListener;
import com.live.royal.R;

public class GroupVcallAudioAdapter extends BaseRecyclerAdapter {

    public GroupVcallAudioAdapter(final Context ctx,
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

    private GroupVcallAudioHolder inflateHolder(final ViewGroup parent) {
        // Inflates with attachToRoot set to false so that the RecyclerView attaches the row
        // itself.
        return new GroupVcallAudioHolder(inflater.inflate(R.layout.item_group_vcall_audio, parent, false), context);
    }

    @Override
    public final void clear() {
        super.clear();
    }
}
