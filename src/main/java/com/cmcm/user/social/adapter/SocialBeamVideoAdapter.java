/*
 * Feeds a RecyclerView grid with the home-page cards that HomePageDataMgr holds for this adapter's
 * tab id. No list is copied: count, view type, item id and span size each re-read the manager's
 * current list, and onDataChanged redraws everything when the manager reports a change. View types
 * are CardType ordinals that CardFactory turns back into cards. Binding routes video clicks on
 * social beam cards to the adapter's listener and copies lastCardStyle into VideoLastCard
 * instances.
 */
package com.cmcm.user.social.adapter;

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
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.livesdk.R;
import com.cmcm.user.social.card.SocialBeamVideoCard;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.ListAnimImageView;

import java.util.ArrayList;

public class SocialBeamVideoAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    /**
     * This is copied into each VideoLastCard's loadState during binding, so a new value shows only
     * once that item is bound again.
     */
    public int lastCardStyle = 0;
    /**
     * This is the key for every HomePageDataMgr lookup. Changing it switches the data source, but
     * the list is redrawn only after a notify.
     */
    public String tabId;
    /**
     * Only video clicks are forwarded, and only when the inherited listener is set; URL-ready and
     * card-video events are dropped.
     */
    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData urlData) {
        }

        @Override
        public final void onVideoClick(VideoDataInfo videoDataInfo, Bitmap bitmap, int i) {
            if (SocialBeamVideoAdapter.this.listener != null) {
                SocialBeamVideoAdapter.this.listener.onVideoSelected(videoDataInfo, bitmap, i);
            }
        }

        @Override
        public final void onCardVideoClick(CardDataBO cardDataBO, int i) {
        }
    };

    public SocialBeamVideoAdapter(Context context) {
        this.context = context;
        this.tabId = "70";
        // Stable ids come from getItemId, which derives each id from the card object's hashCode.
        setHasStableIds(true);
    }

    public final ArrayList<CardDataBO> getVideoList() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is a CardType ordinal, so values()[i] recovers the type that
        // getItemViewType chose for this position.
        return CardFactory.getCard(BaseCard.CardType.values()[i]).createViewHolder(viewGroup, this.context, this.tabId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder != null && viewHolder.itemView != null) {
            // The card is reached through the card_id tag on the item view, and a view without a
            // BaseCard tag is left unbound.
            Object tag = viewHolder.itemView.getTag(R.id.card_id);
            if (tag != null && (tag instanceof BaseCard)) {
                BaseCard baseCard = (BaseCard) tag;
                if (baseCard instanceof SocialBeamVideoCard) {
                    baseCard.videoCardListener = this.videoCardListener;
                } else if (baseCard instanceof VideoLastCard) {
                    ((VideoLastCard) baseCard).loadState = this.lastCardStyle;
                }
                // Listener, handler and style are set before bindViewHolder, so they are already
                // in place when the card binds.
                baseCard.pageShowListener = this.pageShowListener;
                baseCard.handler = HandlerUtils.getHandler(this.context);
                baseCard.bindViewHolder(viewHolder, i, this.context, this.tabId);
            }
        }
    }

    @Override
    public int getItemViewType(int i) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabId);
        // A missing list, or a position past its end, falls back to the undefined card type
        // instead of throwing.
        if (cards == null || i >= cards.size()) {
            return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        }
        CardDataBO cardDataBO = cards.get(i);
        // selected is tested first, so a selected card with index 1 still renders as
        // CARD_VIDEO_LAST.
        if (cardDataBO.selected) {
            return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
        }
        if (cardDataBO.index == 1) {
            return BaseCard.CardType.CARD_SOCIAL_BEAM_VIDEO.ordinal();
        }
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabId);
        return cards != null ? cards.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizes are set only when the RecyclerView uses a GridLayoutManager; other layout
        // managers are left unchanged.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int i) {
                    // A card with index 1 takes one span and every other card takes two; for
                    // example, a selected card with index 0 takes 2. The list is read directly
                    // here, so it must hold position i.
                    if (HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, SocialBeamVideoAdapter.this.tabId).get(i).index == 1) {
                        return 1;
                    }
                    return 2;
                }
            });
        }
    }

    @Override
    public long getItemId(int i) {
        // The id follows the card object rather than its position, which lets RecyclerView match
        // items across data changes.
        return (long) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabId).get(i).hashCode();
    }

    @Override
    public final void onDataChanged() {
        // The manager's callback carries no detail about what changed, so the whole list is
        // redrawn.
        notifyDataSetChanged();
    }
}
