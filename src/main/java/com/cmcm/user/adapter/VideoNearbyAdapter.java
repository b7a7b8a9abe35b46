/*
 * Feeds the nearby page's RecyclerView from the HomePageDataMgr card list stored under the text
 * form of channelId. Count, view type, id and span are read from that list on each call.
 * getItemViewType maps a card to a BaseCard.CardType ordinal, and onCreateViewHolder creates the
 * card from that ordinal. onBindViewHolder copies the public adapter fields into class-specific
 * card fields before binding. Changing channelId switches the list the adapter reads, and
 * onDataChanged redraws it all.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.SimpleVideoCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.homepage.view.card.VideoNearBySelectCard;
import com.cmcm.homepage.view.card.VideoNearbyCard;
import com.cmcm.homepage.view.card.VideoNearbyHeaderCard;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoNearbyAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;

    /**
     * Used as the card-list key and channel string; for example, channelId 5 reads the list under
     * "5". A VideoNearbyCard also receives it as categoryId.
     */
    public int channelId;
    /**
     * Passed as loadState to each VideoLastCard on bind.
     */
    public int lastCardPosition = 0;
    public int headerType;
    /**
     * Copied to the select card's disabled flag on bind.
     */
    public boolean selectMode;
    public OnCardListener cardListener;

    public VideoNearbyAdapter(Context context) {
        this.context = context;
        this.setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType must be a CardType ordinal produced by getItemViewType.
        return CardFactory.getCard(BaseCard.CardType.values()[viewType]).createViewHolder(parent, this.context, "" + this.channelId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }

        // A holder whose tag is not a BaseCard is left unbound.
        Object cardObj = holder.itemView.getTag(R.id.card_id);
        if (cardObj != null && cardObj instanceof BaseCard) {
            BaseCard baseCard = (BaseCard) cardObj;
            if (baseCard instanceof VideoLastCard) {
                ((VideoLastCard) baseCard).loadState = lastCardPosition;
            } else if (baseCard instanceof VideoNearbyCard) {
                ((VideoNearbyCard) baseCard).categoryId = this.channelId;
                ((VideoNearbyCard) baseCard).videoCardListener = this.videoCardListener;
            } else if (baseCard instanceof VideoNearbyHeaderCard) {
                ((VideoNearbyHeaderCard) baseCard).mode = headerType;
            } else if (baseCard instanceof VideoNearBySelectCard) {
                ((VideoNearBySelectCard) baseCard).listener = this.cardListener;
                ((VideoNearBySelectCard) baseCard).disabled = this.selectMode;
            }
            // Shared settings are applied to every card after its class-specific fields and before
            // bindViewHolder.
            baseCard.pageShowListener = pageShowListener;
            baseCard.setCardListener(cardListener);
            baseCard.handler = HandlerUtils.getHandler(context);
            baseCard.bindViewHolder(holder, position, context, ""+this.channelId);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> tmpList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, ""+this.channelId);

        // A null list or an out-of-range position gives the undefined card type.
        if (tmpList == null || position >= tmpList.size()) {
            return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        }

        // selected is checked before index, so any selected card becomes the last card.
        if (tmpList.get(position).selected) {
            return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
        } else if (tmpList.get(position).index == 1) {//身边视频
            return BaseCard.CardType.CARD_VIDEO_NEARBY.ordinal();
        }
        else if (tmpList.get(position).index==1021) {//地址头部item
            return BaseCard.CardType.CARD_NEARBY_LOCATION_ITEM.ordinal();
        }
        else if (tmpList.get(position).index == 1053) {//选择身边维度
            return BaseCard.CardType.CARD_HEADER_SELECT_DIMENSION_ITEM.ordinal();
        }
        // Indexes other than 1, 1021 and 1053 get the undefined card type.
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> tmpList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, ""+this.channelId);
        if (tmpList != null) {
            return tmpList.size();
        } else {
            return 0;
        }
    }

    public final List<CardDataBO> getCards() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, ""+this.channelId);
    }

    @Override
    public long getItemId(int position) {
        ArrayList<CardDataBO> myVideos = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, ""+this.channelId);
        // The hash-based id is what the setHasStableIds call in the constructor relies on.
        return myVideos.get(position).hashCode();
    }

    /**
     * SimpleVideoCardListener supplies the other callbacks. Only the video click is forwarded, to
     * the inherited listener, when one is set.
     */
    OnVideoCardListener videoCardListener = new SimpleVideoCardListener() {
        @Override
        public final void onVideoClick(VideoDataInfo item, Bitmap bmp, int position) {
            if (VideoNearbyAdapter.this.listener != null) {
                VideoNearbyAdapter.this.listener.onVideoSelected(item, bmp, position);
            }
        }
    };

    @Override
    public final void onDataChanged() {
        // A full refresh, because the data is held by the shared manager.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    List<CardDataBO> tmpList = getCards();
                    // Positions outside the list fall back to three spans instead of throwing.
                    if (tmpList != null && (position >=0 && position < tmpList.size())) {
                        // Index-1 videos take one span and every other card takes three. With a
                        // three-span grid, videos sit three to a row and other cards fill a row.
                        return (tmpList.get(position).index == 1) ? 1 : 3;
                    } else {
                        return 3;
                    }
                }
            });
        }
    }
}
