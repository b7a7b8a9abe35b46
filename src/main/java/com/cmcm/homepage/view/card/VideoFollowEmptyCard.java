/*
 * Shows a fixed placeholder cell, inflated from video_follow_empty, among the home page cards.
 * createViewHolder tags the root with this card and with its holder. bindViewHolder writes no data
 * into the views. It returns early when the holder, view or context is null, or when the position
 * lies outside the page's card list.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.livesdk.R;

/**
 * 创建关注者列表(网格卡片)
 */
public class VideoFollowEmptyCard extends HomeCommonCard {

    VideoFollowEmptyCard() {}

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageKey) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_follow_empty, parent, false);
        view.setTag(R.id.card_id, this);
        return new VideoFollowEmptyCardHolder(view);
    }

    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder holder, final int position, final Context context, final String pageKey) {
        if (holder == null) return;
        final View cardView = holder.itemView;
        if (cardView == null || context == null) return;
        final int dataSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).size();

        // On an empty list dataSize - 1 is -1, so every position returns here.
        if (position < 0 || position > (dataSize - 1)) return;
        HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position);
    }

    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        // No view comes from this path; cells for this card are built only by createViewHolder.
        return null;
    }

    public static class VideoFollowEmptyCardHolder extends HomeCommonCard.HomeCommonCardHolder {
        public VideoFollowEmptyCardHolder(View cardView) {
            super(cardView);
            cardView.setTag(this);
        }
    }
}
