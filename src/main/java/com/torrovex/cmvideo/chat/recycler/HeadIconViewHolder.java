/*
 * Holds the avatar, score text, rank badge and root view of one head-icon row for HeadIconAdapter,
 * which fills them in on each bind.
 */
package com.torrovex.cmvideo.chat.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.bag.view.LevelHeadView;
import com.cmcm.view.LowMemImageView;

public class HeadIconViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public LevelHeadView levelHead;
    public TextView contributionText;
    public LowMemImageView topIcons;
    public View container;

    private HeadIconAdapter.HeadIconViewHolderCallBack callback;

    public HeadIconViewHolder(View itemView, HeadIconAdapter.HeadIconViewHolderCallBack callback) {
        super(itemView);
        this.callback = callback;
        this.levelHead = (LevelHeadView) itemView.findViewById(R.id.chat_icon_xx);
        // HeadIconAdapter sets its own click listener on this view at every bind, replacing this
        // one, so clicks reach the adapter's callback instead.
        this.levelHead.setOnClickListener(this);
        this.contributionText = (TextView) itemView.findViewById(R.id.chat_live_contribution);
        this.topIcons = (LowMemImageView) itemView.findViewById(R.id.chat_icon_tops);
        // The root item view; the adapter sets its width on each bind.
        this.container = itemView;
    }

    @Override
    public void onClick(View view) {
    }
}
