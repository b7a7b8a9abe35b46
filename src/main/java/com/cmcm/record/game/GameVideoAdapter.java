/*
 * Feeds a RecyclerView with the cards of one game type, read from the shared HomePageDataMgr home
 * page store under a tag built from the game type id. Each count, view type, id and span query
 * fetches the card list for that tag again, so the adapter keeps no copy of the data. Each card's
 * type comes from the CardDataBO's selected flag and index. onBindViewHolder gives the bound card
 * a load state or click listener, a page-show listener and a handler before binding it. Clicks on
 * game video cards go to the adapter's listener through onVideoSelected.
 */
package com.cmcm.record.game;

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
import com.cmcm.homepage.view.card.VideoGameCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.ListAnimImageView;

import java.util.ArrayList;
import java.util.List;

public class GameVideoAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    private HomePageDataMgr dataMgr;
    private int gameTypeId;
    /**
     * Copied into each VideoLastCard when it is bound, so a change shows only on the next bind.
     */
    int loadState = 0;
    /**
     * Highest position bound so far; it only grows.
     */
    int maxPosition;
    String tag;
    /**
     * Handed to each VideoGameCard at bind time. Only onVideoClick acts; URL-ready and card-click
     * events do nothing.
     */
    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData urlData) {
        }

        @Override
        public final void onCardVideoClick(CardDataBO cardDataBO, int i) {
        }

        @Override
        public final void onVideoClick(VideoDataInfo videoDataInfo, Bitmap bitmap, int i) {
            // Clicks are dropped while no listener is set.
            if (GameVideoAdapter.this.listener != null) {
                GameVideoAdapter.this.listener.onVideoSelected(videoDataInfo, bitmap, i);
            }
        }
    };

    public GameVideoAdapter(Context context, int i, int i2) {
        this.context = context;
        this.gameTypeId = i;
        // Mode 1 uses the home page tag of the game type
        this.tag = i2 == 1 ? GameType.homeTagForType(this.gameTypeId) : GameType.tagForType(this.gameTypeId);
        this.dataMgr = HomePageDataMgr.getInstance();
        setHasStableIds(true);
    }

    public final void refreshData() {
        // Removes this tag's config from the manager, then asks the view to rebind every item.
        this.dataMgr.removeConfig("" + this.tag);
        notifyDataSetChanged();
    }

    public final ArrayList<CardDataBO> getCardList() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "" + this.tag);
    }

    @Override
    public int getItemCount() {
        // A tag with no card list counts as zero items.
        ArrayList cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "" + this.tag);
        if (cards == null) {
            return 0;
        }
        return cards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is a CardType ordinal from getItemViewType, so values()[i] turns it back
        // into the enum.
        BaseCard card = CardFactory.getCard(BaseCard.CardType.values()[i]);
        return card.createViewHolder(viewGroup, this.context, this.tag);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder != null && viewHolder.itemView != null) {
            // The card is read back from the item view's R.id.card_id tag. A holder without one is
            // not bound, but its position still counts toward maxPosition.
            Object tag = viewHolder.itemView.getTag(R.id.card_id);
            if (!(tag == null || !(tag instanceof BaseCard))) {
                BaseCard baseCard = (BaseCard) tag;
                if (baseCard instanceof VideoLastCard) {
                    ((VideoLastCard) baseCard).loadState = this.loadState;
                } else if (baseCard instanceof VideoGameCard) {
                    ((VideoGameCard) baseCard).videoCardListener = this.videoCardListener;
                }
                baseCard.pageShowListener = this.pageShowListener;
                baseCard.handler = HandlerUtils.getHandler(this.context);
                baseCard.bindViewHolder(viewHolder, i, this.context, this.tag);
            }
            if (i > this.maxPosition) {
                this.maxPosition = i;
            }
        }
    }

    @Override
    public int getItemViewType(int i) {
        ArrayList cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "" + this.tag);
        // A missing list or a position past its end falls back to the undefined card type.
        if (cards == null || i >= cards.size()) {
            return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        }
        CardDataBO cardDataBO = (CardDataBO) cards.get(i);
        // selected is checked before index, so a selected card with index 1 is still shown as
        // CARD_VIDEO_LAST.
        if (cardDataBO.selected) {
            return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
        }
        if (cardDataBO.index == 1) {
            return BaseCard.CardType.CARD_VIDEO_GAME.ordinal();
        }
        if (cardDataBO.index == 1020) {
            return BaseCard.CardType.CARD_BANNER_ITEM.ordinal();
        }
        if (cardDataBO.index == 1046) {
            return BaseCard.CardType.CARD_GAME_OPERATION_ITEM.ordinal();
        }
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public long getItemId(int i) {
        // Stable ids are turned on in the constructor, so an item keeps its id across refreshes
        // only while its CardDataBO hashCode stays the same.
        return ((CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "" + this.tag).get(i)).hashCode();
    }

    @Override
    public final void onDataChanged() {
        // DataChanged callback; it redraws every item, because the cards are read from the manager
        // on each query.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizes are set only for a GridLayoutManager; other layout managers keep their own
        // sizing.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // Game video cards take one column, all other cards span the whole row
                @Override
                public final int getSpanSize(int i) {
                    List cardList = GameVideoAdapter.this.getCardList();
                    if (!(cardList == null || i < 0 || i >= cardList.size() || ((CardDataBO) cardList.get(i)).index != 1)) {
                        return 1;
                    }
                    // A row is filled only when the grid has two columns. For example, a card with
                    // index 1020 gets 2, a card with index 1 gets 1, and positions outside the
                    // list also get 2.
                    return 2;
                }
            });
        }
    }
}
