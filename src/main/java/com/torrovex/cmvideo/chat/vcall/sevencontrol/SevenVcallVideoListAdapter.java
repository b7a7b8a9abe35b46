/*
 * Binds the shared card list for channel key "66" into the activity's two-column grid. Every
 * count, type, id and span lookup reads the list fresh from the home page data manager, so the
 * adapter keeps no copy of its own. It redraws whenever the manager reports a change. A card's
 * selected flag makes it the footer, whose look follows loadState, and index 1 makes it a video
 * card. Cards with index 1 take one column and all others take the full row. Video taps are passed
 * on to the listener the activity sets.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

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
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.homepage.view.card.VideoSevenVcallCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;

public class SevenVcallVideoListAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    // footer state: 0 loading, 1 loaded, 2 failed
    int loadState = 0;
    String channelId;

    public SevenVcallVideoListAdapter(Context context){
        this.context =context;
        channelId="66";
        // Stable ids come from getItemId, which uses each card's hashCode.
        setHasStableIds(true);
    }

    public final ArrayList<CardDataBO> getCards(){
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an ordinal from getItemViewType and is turned back into the card type that
        // picks the card from the factory.
        BaseCard card = CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]);
        return card.createViewHolder(parent, context, channelId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder.itemView != null) {
            // The card object is read from the view's tag; a holder without a BaseCard tag is left
            // unbound.
            Object cardObj = holder.itemView.getTag(R.id.card_id);
            if (cardObj != null && cardObj instanceof BaseCard) {
                BaseCard card = (BaseCard) cardObj;
                if (card instanceof VideoSevenVcallCard) {
                    VideoSevenVcallCard sevencard = (VideoSevenVcallCard) card;
                    // Each bind hands the video card this adapter's listener and list key, so
                    // recycled views report to the current adapter.
                    sevencard.videoCardListener = cardListener;
                    sevencard.listKey = channelId;
                } else if (card instanceof VideoLastCard) {
                    VideoLastCard lastCard = (VideoLastCard) card;
                    // The footer copies loadState at bind time, so a new loadState shows only
                    // after a notify.
                    lastCard.loadState = this.loadState;
                }
                card.handler = Commons.getHandler(context);
                card.bindViewHolder(holder, position, context, channelId);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A missing list or a position past its end falls back to the undefined type, for example
        // position 5 in a list of 5 cards.
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        if (cards != null && position < cards.size()) {
            CardDataBO card = cards.get(position);
            if (card.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (card.index==1){
                return BaseCard.CardType.CARD_SEVEN_VCALL.ordinal();
            } else {
                return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
            }
        } else {
            return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        }
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        if(cards != null) {
            return cards.size();
        } else {
            return 0;
        }
    }

    /**
     * Only video clicks are forwarded, and only while a listener is set; the other two callbacks
     * do nothing.
     */
    OnVideoCardListener cardListener = new OnVideoCardListener() {
        @Override
        public void onCardVideoClick(CardDataBO info, int itemIndex) {
        }

        @Override
        public void onVideoClick(VideoDataInfo info, Bitmap bitmap, int itemIndex) {
            if (listener != null) {
                listener.onVideoSelected(info, bitmap, itemIndex);
            }
        }

        @Override
        public void onUrlDataReady(ListAnimImageView.UrlData urlData) {
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if(lm instanceof GridLayoutManager) {
            ((GridLayoutManager)lm).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position ) {
                    ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
                    // Index 1 cards fill one of the grid's two columns and every other card spans
                    // both, so a footer after two video cards sits alone on its row.
                    if(cards.get(position).index ==1){
                        return 1;
                    } else return 2;
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        CardDataBO card = cards.get(position);
        // The id comes from the card's hashCode, which the stable ids set in the constructor rely
        // on.
        return card.hashCode();
    }
}
