/*
 * Fills a RecyclerView of follow-page head items from the HomePageDataMgr cards stored under the
 * key "36". Every holder comes from the single card type CARD_FOLLOW_HEAD_SUB_ITEM, whatever the
 * view type. On bind, a HomeFollowHeadCard receives the download wrapper and layout types before
 * binding its position. onDataChanged redraws the whole list when the manager reports a change.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.HomeFollowHeadCard;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.util.HandlerUtils;

import java.util.ArrayList;

public class VideoFollowHeadAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    private VideoListDownloadWrapper downloadWrapper;
    public byte cardStyle;
    public byte cardMode;

    /**
     * Cached once in the constructor and used by getItemCount, while getItemId calls getInstance
     * itself.
     */
    private HomePageDataMgr dataMgr;
    public VideoFollowHeadAdapter(Context context, VideoListDownloadWrapper wrapper) {
        this.context = context;
        this.downloadWrapper = wrapper;
        dataMgr = HomePageDataMgr.getInstance();
        this.setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same card type.
        BaseCard card = CardFactory.getCard(BaseCard.CardType.CARD_FOLLOW_HEAD_SUB_ITEM);
        return card.createViewHolder(parent, context, "36");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }

        BaseCard cardObj = (BaseCard) holder.itemView.getTag(R.id.card_id);
        if (cardObj instanceof HomeFollowHeadCard) {
            HomeFollowHeadCard baseCard = (HomeFollowHeadCard) cardObj;
            baseCard.downloadWrapper = downloadWrapper;
            // Layout types are applied on every bind here, unlike the follow adapter, which
            // applies them at creation.
            baseCard.setLayoutTypes(this.cardStyle, this.cardMode);
            baseCard.bindViewHolder(holder,position, context, "36");
            // The click listener is assigned after bindViewHolder and adds no behaviour of its
            // own.
            baseCard.itemClickListener = new HomeFollowHeadCard.OnItemClickListener() {
            };
        }

        // The handler is set on any tagged card, after the bind above has already run.
        if (cardObj != null) {
            cardObj.handler = HandlerUtils.getHandler(context);
        }
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> tmpList = dataMgr.getCards(HomePageDataMgr.DataType.HOME_PAGE, "36");
        if (tmpList != null) {
            return tmpList.size();
        } else {
            return 0;
        }
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        ArrayList<CardDataBO> myVideos = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "36");
        // The id is the CardDataBO's hashCode, which the setHasStableIds call in the constructor
        // relies on.
        return myVideos.get(position).hashCode();
    }
}
