/*
 * Shows share targets as icon-and-title rows from a copied list, caps the visible count at eight
 * unless showAll is set, and reports the tapped item's type to clickListener.
 */
package com.cmcm.cmlive.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.live.utils.ShareResUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.share.ShareClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OtherShareAdapter extends RecyclerView.Adapter {
    /**
     * The adapter keeps its own copy of the constructor's list, so later changes to the caller's
     * list don't reach it; a null list leaves it empty.
     */
    List<ShareResUtil.ShareResData> shareItems = new ArrayList<>();
    public ShareClickListener clickListener;

    static final class ShareViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public ShareViewHolder(View view) {
            super(view);
            icon = (SimpleDraweeView)view.findViewById(R.id.item_other_icon);
            name = (TextView)view.findViewById(R.id.item_other_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_other_share, null);
        return new ShareViewHolder(view);
    }

    public OtherShareAdapter(LinkedList<ShareResUtil.ShareResData> list) {
        if (list == null) return;

        shareItems.addAll(list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ShareViewHolder viewHolder = (ShareViewHolder)holder;
        viewHolder.name.setText(shareItems.get(position).titleRes);
        viewHolder.icon.setImageResource(shareItems.get(position).iconRes);
        // The click handler captures the position at bind time, so it reads the item that was at
        // that position when the row was bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onShareClick(shareItems.get(position).type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: with 11 items, 8 are shown until showAll is true, then all 11; with 5 items, 5
        // are shown either way. A change to showAll needs a notify call before the list redraws.
        if (showAll) {
            return shareItems.size();
        } else {
            return (shareItems.size() > 8) ? 8 : shareItems.size();
        }

    }
    public boolean showAll = false;
}
