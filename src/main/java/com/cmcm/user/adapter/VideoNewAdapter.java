/*
 * Shows the HOME_PAGE card list that the HomePageDataMgr singleton keeps for the channel in
 * channelType, which is 9 by default and is turned into a string for every lookup. getItemViewType
 * maps each CardDataBO to a BaseCard.CardType ordinal. onCreateViewHolder turns that ordinal back
 * into a card through CardFactory, and onBindViewHolder finds the card on the item view's
 * R.id.card_id tag, gives it the adapter's state and lets it bind. Count, type, id and span size
 * all re-read the manager's list on each call, so the adapter keeps no copy of the data.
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
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.SimpleVideoCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.homepage.view.card.VideoNewCard;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoNewAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    /**
     * Copied into each VideoLastCard as its loadState on every bind, so a new value shows only
     * after that card is bound again.
     */
    public int lastCardPosition = 0;
    public HomePageDataMgr dataMgr;
    /**
     * Changing this after attach switches the list that every method reads, so the view needs a
     * full refresh to stay consistent.
     */
    public int channelType = 9;

    public VideoNewAdapter(Context maincontext) {
        context = maincontext;
        dataMgr = HomePageDataMgr.getInstance();
        // Stable ids let RecyclerView match items across notifyDataSetChanged; getItemId supplies
        // them from each entry's hashCode.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The viewType argument, named position here, is the ordinal returned by getItemViewType,
        // so it indexes CardType.values() directly.
        return CardFactory.getCard(BaseCard.CardType.values()[position])
                .createViewHolder(viewGroup, context, channelType + "");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        // Cards built by CardFactory are reached through this tag; a holder whose tag is not a
        // BaseCard is left unbound.
        Object tag = holder.itemView.getTag(R.id.card_id);
        if (tag != null && tag instanceof BaseCard) {
            BaseCard card = (BaseCard) tag;
            if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = lastCardPosition;
            } else if (card instanceof VideoNewCard) {
                ((VideoNewCard) card).videoCardListener = videoCardListener;
            }

            // The listener and handler are set again on every bind before bindViewHolder, so a
            // recycled card always sees the current values.
            card.pageShowListener = pageShowListener;
            card.handler = HandlerUtils.getHandler(context);
            card.bindViewHolder(holder, position, context, channelType + "");
        }
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelType + "");
        if (cards != null) {
            return cards.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelType + "");
        // A null list or a position past the end falls back to the undefined card type.
        if (cards != null && position < cards.size()) {
            CardDataBO data = cards.get(position);
            // selected is checked first, so a selected entry becomes the last card whatever its
            // index: index 1 with selected true gives CARD_VIDEO_LAST, not CARD_VIDEO_NEW.
            if (data.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (data.index == 1) {
                return BaseCard.CardType.CARD_VIDEO_NEW.ordinal();
            } else if (data.index == 1020) {
                return BaseCard.CardType.CARD_BANNER_ITEM.ordinal();
            } else {
                return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
            }
        } else {
            return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the hashCode of the entry at that position, so two entries with equal hashes
        // share an id.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelType + "").get(position).hashCode();
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    public final List<CardDataBO> getCards() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelType + "");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // With a span count of 3, three index-1 cards share a row while any other card fills
            // the row; a null list or an out-of-range position also gets 3.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // video cards take a single span, every other card spans 3
                    List<CardDataBO> cardDataBOs = getCards();
                    if (cardDataBOs != null
                            && position >= 0 && position < cardDataBOs.size()
                            && cardDataBOs.get(position).index == 1) {
                        return 1;
                    } else {
                        return 3;
                    }
                }
            });
        }
    }

    /**
     * Given to each VideoNewCard on bind; a click is forwarded to the inherited listener as
     * onVideoSelected, and only when that listener is set.
     */
    OnVideoCardListener videoCardListener = new SimpleVideoCardListener() {
        @Override
        public void onVideoClick(VideoDataInfo item, Bitmap coverBitmap, int errorCode) {
            if (listener != null) {
                listener.onVideoSelected(item, coverBitmap, errorCode);
            }
        }
    };
}
