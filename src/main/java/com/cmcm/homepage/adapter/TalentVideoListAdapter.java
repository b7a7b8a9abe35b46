/*
 * Shows the home-page card list for the channelId set in the constructor in a RecyclerView. Every
 * count, type, id and span query reads the list again from the HomePageDataMgr singleton instead
 * of keeping a copy. getItemViewType maps each card to a BaseCard.CardType ordinal, and
 * onCreateViewHolder turns that ordinal back into a card through CardFactoryImpl. onBindViewHolder
 * then takes the card from the item view's tag, sets its per-type state and binds it. A data
 * change reported through onDataChanged redraws the whole list, and video clicks are passed to the
 * inherited listener.
 */
package com.cmcm.homepage.adapter;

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
import com.cmcm.homepage.view.card.VideoGenderTalentCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;

public class TalentVideoListAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    public String channelId;
    /**
     * Copied into a VideoLastCard's loadState each time one is bound, so a change here only
     * reaches cards bound afterwards.
     */
    public int cardStyle = 0;

    /**
     * Only onVideoClick acts: it passes the click to the listener field inherited from
     * AbsRecyclerViewAdapter, if one is set.
     */
    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public final void onVideoClick(VideoDataInfo videoDataInfo, Bitmap bitmap, int i) {
            if (TalentVideoListAdapter.this.listener != null) {
                TalentVideoListAdapter.this.listener.onVideoSelected(videoDataInfo, bitmap, i);
            }
        }

        @Override
        public final void onCardVideoClick(CardDataBO cardDataBO, int i) {

        }

        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData urlData) {

        }
    };

    public TalentVideoListAdapter(Context context) {
        this.context = context;
        channelId = "27";
        // Ids come from getItemId. RecyclerView allows this flag to be set only before observers
        // are registered, which is why it is set in the constructor.
        setHasStableIds(true);
    }

    public final ArrayList<CardDataBO> getCardList() {
        // Returns the manager's current list for this channel, which can be null.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is used as an ordinal of BaseCard.CardType, so the -1 that getItemViewType
        // returns for a missing list or position would throw here.
        return CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]).createViewHolder(viewGroup, context, channelId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder == null || viewHolder.itemView == null) {
            return;
        }
        // The BaseCard is read back from the item view's tag, and a view without such a tag is
        // left unbound.
        Object tag = viewHolder.itemView.getTag(R.id.card_id);
        if (tag == null || !(tag instanceof BaseCard)) {
            return;
        }
        BaseCard baseCard = (BaseCard) tag;
        // Gender/talent cards get the click relay and last cards get the current cardStyle. Every
        // card then gets a handler and is bound.
        if (baseCard instanceof VideoGenderTalentCard) {
            ((VideoGenderTalentCard) baseCard).videoCardListener = this.videoCardListener;
        } else if (baseCard instanceof VideoLastCard) {
            ((VideoLastCard) baseCard).loadState = cardStyle;
        }
        baseCard.handler = Commons.getHandler(context);
        baseCard.bindViewHolder(viewHolder, i, context, channelId);
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        // A null list counts as an empty list.
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        if (cards == null || position >= cards.size()) {
            return -1;
        }
        CardDataBO cardDataBO = cards.get(position);
        // The selected flag is checked first, so a selected card with index 1 becomes
        // CARD_VIDEO_LAST rather than CARD_VIDEO_GENDER_OR_TALENT.
        if (cardDataBO.selected) {
            return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
        }
        if (cardDataBO.index == 1) {
            return BaseCard.CardType.CARD_VIDEO_GENDER_OR_TALENT.ordinal();
        }
        if (cardDataBO.index == 1020) {
            return BaseCard.CardType.CARD_BANNER_ITEM.ordinal();
        }
        // Any other index falls back to the undefined card type, so every card has a matching
        // card type.
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public long getItemId(int i) {
        // The id is the card object's hashCode, so ids stay stable only while each CardDataBO
        // keeps the same hash. Two cards with equal hashes share an id.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).get(i).hashCode();
    }

    @Override
    public final void onDataChanged() {
        // Redraws everything, so no per-item change animations run.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is set only for grid layout managers; other layout managers keep their
        // own sizing.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int i) {
                    // Video cards take a single column, all other cards span the whole row
                    CardDataBO cardDataBO =
                            HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).get(i);
                    // This checks only index, not selected, so a selected card with index 1 shows
                    // as CARD_VIDEO_LAST but still takes one span.
                    return cardDataBO.index == 1 ? 1 : 2;
                }
            });
        }
    }
}
