/*
 * Shows the home-page cards of the fixed channel "16" in a grid where cards with index 1 take one
 * span and all others take two. It reads the list from HomePageDataMgr on every query instead of
 * keeping a copy. getItemViewType turns each card into a CardType ordinal, and onCreateViewHolder
 * builds the matching BaseCard from that ordinal. onBindViewHolder takes the card from the item
 * view's tag, gives it style, listener and handler, and hands binding to the card with the same
 * channel. Clicked video cards add their video ids to a list that holds each id once.
 */
package com.cmcm.user.global.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.VideoGlobalCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class VideoGlobalAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {

    /**
     * Holds the singleton, though the list reads in this class call HomePageDataMgr.getInstance()
     * directly.
     */
    public HomePageDataMgr dataMgr;
    private Context context;
    public int styleType = 0;
    public OnCardListener cardListener;

    /**
     * Holds the distinct, non-empty video ids gathered from clicked cards. This class only adds
     * entries and never removes them.
     */
    private List<String> ids = new ArrayList<String>();

    public VideoGlobalAdapter(Context context) {
        dataMgr = HomePageDataMgr.getInstance();
        this.context = context;
        // Stable ids rely on getItemId returning the card's hashCode.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseCard card = CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]);
        return card.createViewHolder(parent, context, "16");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }

        Object obj = holder.itemView.getTag(R.id.card_id);
        if (obj == null || !(obj instanceof BaseCard)) {
            return;
        }

        BaseCard card = (BaseCard) obj;

        // Each card gets one of these: a VideoLastCard gets the style, and a VideoGlobalCard gets
        // the video listener.
        if (card instanceof VideoLastCard) {
            ((VideoLastCard) card).loadState = styleType;
        } else if (card instanceof VideoGlobalCard) {
            ((VideoGlobalCard) card).videoCardListener = videoCardListener;
        }
        card.handler = Commons.getHandler(context);
        card.bindViewHolder(holder, position, context, "16");
    }

    OnVideoCardListener videoCardListener = new OnVideoCardListener() {

        @Override
        public final void onVideoClick(VideoDataInfo video, Bitmap bmp, int pos) {
            if (null != listener) {
                listener.onVideoSelected(video, bmp, pos);
            }
        }

        @Override
        public final void onCardVideoClick(CardDataBO card, int pos) {
            // Null cards, null video lists, null videos and empty vids are skipped, and contains()
            // keeps each vid once. For example, clicking a card with vids a, a, b and then one
            // with b, c leaves [a, b, c].
            if (null != card && null != card.videos) {
                for (VideoDataInfo video : card.videos) {
                    if (video != null && !TextUtils.isEmpty(video.vid)) {
                        if (!ids.contains(video.vid)) {
                            ids.add(video.vid);
                        }
                    }
                }
            }
        }

        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData urlData) {

        }
    };

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "16");
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "16");
        if (list != null && position < list.size()) {
            CardDataBO card = list.get(position);
            // selected is checked before index, so a selected card with index 1 renders as
            // CARD_VIDEO_LAST. Only unselected cards with index 1 get CARD_GLOBAL_ITEM.
            if (card.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            }

            if (card.index == 1) {
                return BaseCard.CardType.CARD_GLOBAL_ITEM.ordinal();
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position){
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "16");
        // The id is the hashCode of the card at this position in the current list.
        return list.get(position).hashCode();
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Static because the list depends only on the fixed channel and not on adapter state. The span
     * lookup reads it.
     */
    public static List<CardDataBO> getCards(){
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "16");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    List<CardDataBO> list = getCards();
                    if (list != null && position >= 0 && position < list.size()) {
                        CardDataBO card = list.get(position);

                        // Cards with index 1 take one span. Any other card, or a position outside
                        // the list, takes 2.
                        if (card.index == 1) {
                            return 1;
                        }
                    }
                    return 2;
                }
            });
        }
    }
}
