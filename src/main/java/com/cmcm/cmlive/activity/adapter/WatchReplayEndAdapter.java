/*
 * Shows the video cards offered at the end of a replay, reading them from the HomePageDataMgr
 * singleton's HOME_PAGE data under listKey on every count, type, id and span lookup.
 * getItemViewType picks a CardType ordinal for each card, and onCreateViewHolder builds the card
 * from CardFactory. onBindViewHolder recovers the card from the item view's tag, gives replay-end
 * cards the click listener and last cards the view style, then binds it. Clicks on a video go to
 * the adapter's listener.
 */
package com.cmcm.cmlive.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.BaseCard.CardType;
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.ReplayEndVideoCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.ListAnimImageView;

import java.util.ArrayList;
import java.util.List;

public class WatchReplayEndAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {

    private Context context;
    public int viewStyle = 0;
    /**
     * Key for the card list in the data manager, also passed to each card's create and bind calls.
     * Every lookup reads it afresh, so a new key takes effect on the next notify.
     */
    public String listKey = "67";

    public WatchReplayEndAdapter(Context context) {
        this.context = context;

        // Stable ids come from each card's hashCode in getItemId.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The int is the view type from getItemViewType, a CardType ordinal, not an adapter
        // position.
        CardType cardType = CardType.values()[position];
        BaseCard card = CardFactory.getCard(cardType);
        return card.createViewHolder(viewGroup, context, listKey);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        Object cardObj = holder.itemView.getTag(R.id.card_id);
        if (cardObj == null || !(cardObj instanceof BaseCard)) {
            return;
        }
        BaseCard card = (BaseCard)cardObj;
        // Only a ReplayEndVideoCard gets the video click listener, and only a VideoLastCard gets
        // viewStyle as its loadState; other cards bind with just the handler.
        if (card instanceof ReplayEndVideoCard) {
            card.videoCardListener = cardListener;
        } else if (card instanceof VideoLastCard) {
            ((VideoLastCard)card).loadState = viewStyle;
        }
        card.handler = HandlerUtils.getHandler(context);
        card.bindViewHolder(holder, position, context, listKey);
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, listKey);
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A selected card becomes CARD_VIDEO_LAST before its index is checked. An unselected
        // index-1 card becomes a replay-end card, and anything else, or a position past the list,
        // becomes CARD_UNDEFINED_TYPE_CARD.
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, ""+listKey);
        if (list != null && position < list.size()) {
            CardDataBO data = list.get(position);
            if (data.selected) {
                return CardType.CARD_VIDEO_LAST.ordinal(); // enter last card view
            }
            if (data.index == 1) { // feature card
                return CardType.CARD_REPLAY_END_VIDEO_ITEM.ordinal(); // enter replay end card view
            }
        }
        return CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public long getItemId(int position) {
        // Reads the list without a null check, so it relies on positions within the count
        // getItemCount reported.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, listKey)
                .get(position).hashCode();
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager)layoutManager;
            // Index-1 cards take one span, while all others and any position outside the list take
            // three. The selected flag is ignored here, so a selected index-1 card still takes one
            // span.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    List<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, listKey);
                    if (list != null && position >=0 && position < list.size()) {
                        CardDataBO data = list.get(position);
                        return (data.index == 1)?1:3;
                    } else {
                        return 3;
                    }
                }
            });
        }
    }

    /**
     * Passes video clicks to the adapter's listener when one is set; card-level clicks and
     * image-ready events are ignored here.
     */
    OnVideoCardListener cardListener = new OnVideoCardListener() {
        @Override
        public void onVideoClick(VideoDataInfo videoData, Bitmap coverBitmap, int startY) {
            if (listener != null) {
                listener.onVideoSelected(videoData, coverBitmap, startY);
            }
        }

        @Override
        public void onCardVideoClick(CardDataBO data, int startY) {

        }

        @Override
        public void onUrlDataReady(ListAnimImageView.UrlData data) {
        }
    };

}
