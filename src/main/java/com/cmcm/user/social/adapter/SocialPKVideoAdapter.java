/*
 * Feeds a RecyclerView with the home-page cards that HomePageDataMgr holds for this adapter's tab
 * id. It re-reads the manager's list on every count, type and id request instead of keeping a
 * copy. Card views come from CardFactory by CardType ordinal. Binding connects social PK video
 * cards to the adapter's video listener and copies lastCardStyle into VideoLastCard instances. No
 * span sizes are set, so item widths are left to the layout manager.
 */
package com.cmcm.user.social.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.cmcm.user.social.card.SocialPKVideoCard;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.ListAnimImageView;

import java.util.ArrayList;

public class SocialPKVideoAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    /**
     * This is copied into each VideoLastCard's loadState during binding, so a change shows only
     * after that item is bound again.
     */
    public int lastCardStyle = 0;
    /**
     * This is the key for every HomePageDataMgr lookup. Changing it takes effect only after the
     * adapter is notified.
     */
    public String tabId;
    /**
     * Only video clicks are forwarded, and only when the inherited listener is set; the other two
     * events do nothing.
     */
    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData urlData) {
        }

        @Override
        public final void onVideoClick(VideoDataInfo videoDataInfo, Bitmap bitmap, int i) {
            if (SocialPKVideoAdapter.this.listener != null) {
                SocialPKVideoAdapter.this.listener.onVideoSelected(videoDataInfo, bitmap, i);
            }
        }

        @Override
        public final void onCardVideoClick(CardDataBO cardDataBO, int i) {
        }
    };

    public SocialPKVideoAdapter(Context context) {
        this.context = context;
        this.tabId = "69";
        // Stable ids come from getItemId, which derives each id from the card's hashCode.
        setHasStableIds(true);
    }

    public final ArrayList<CardDataBO> getVideoList() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is used as a CardType ordinal; unknown cards are given a valid type by
        // getItemViewType.
        return CardFactory.getCard(BaseCard.CardType.values()[i]).createViewHolder(viewGroup, this.context, this.tabId);
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabId);
        // A missing list counts as empty.
        return cards != null ? cards.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder != null && viewHolder.itemView != null) {
            // The card is found through the card_id tag on the item view, and a view without a
            // BaseCard tag is left unbound.
            Object tag = viewHolder.itemView.getTag(R.id.card_id);
            if (tag != null && (tag instanceof BaseCard)) {
                BaseCard baseCard = (BaseCard) tag;
                // Only PK video cards get the click listener; banner and other cards keep whatever
                // listener they already had.
                if (baseCard instanceof SocialPKVideoCard) {
                    baseCard.videoCardListener = this.videoCardListener;
                } else if (baseCard instanceof VideoLastCard) {
                    ((VideoLastCard) baseCard).loadState = this.lastCardStyle;
                }
                // Listener, handler and style are assigned before bindViewHolder, so they are
                // already in place when the card binds.
                baseCard.pageShowListener = this.pageShowListener;
                baseCard.handler = HandlerUtils.getHandler(this.context);
                baseCard.bindViewHolder(viewHolder, i, this.context, this.tabId);
            }
        }
    }

    @Override
    public int getItemViewType(int i) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabId);
        if (cards != null && i < cards.size()) {
            CardDataBO cardDataBO = cards.get(i);
            // The checks run selected first, then index 1 for PK video, then 1020 for a banner;
            // any other card gets the undefined card type.
            if (cardDataBO.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            }
            if (cardDataBO.index == 1) {
                return BaseCard.CardType.CARD_SOCIAL_PK_VIDEO.ordinal();
            }
            // For example, an unselected card with index 1020 becomes CARD_BANNER_ITEM, while a
            // selected card with index 1020 becomes CARD_VIDEO_LAST.
            if (cardDataBO.index == 1020) {
                return BaseCard.CardType.CARD_BANNER_ITEM.ordinal();
            }
        }
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public long getItemId(int i) {
        // The list is read without a bounds check, so position i must exist in it. The id follows
        // the card object, not its position.
        return (long) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabId).get(i).hashCode();
    }

    @Override
    public final void onDataChanged() {
        // The callback carries no detail about which cards changed, so the whole list is redrawn.
        notifyDataSetChanged();
    }
}
