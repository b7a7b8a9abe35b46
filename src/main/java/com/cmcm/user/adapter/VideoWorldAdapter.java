/*
 * Shows the world card list that HomePageDataMgr keeps under the fixed tag "72" in a RecyclerView.
 * Each count, view type, span size and item id is read from getWorldCardList when it is needed, so
 * the adapter keeps no copy and onDataChanged reloads everything. A card's index picks a
 * BaseCard.CardType ordinal, CardFactory turns that ordinal back into a card, and binding gives
 * each kind of card the listeners, download wrapper and layout types it uses before the card binds
 * itself. Static helpers let other code read or drop the "72" cards without an adapter.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.homepage.view.card.WorldAroundCard;
import com.cmcm.homepage.view.card.WorldLeaderBoardCard;
import com.cmcm.homepage.view.card.WorldTwsBottomCard;
import com.cmcm.homepage.view.card.WorldTwsHeadCard;
import com.cmcm.livesdk.R;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.util.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoWorldAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {

    public int lastCardPosition = 0;
    public OnCardListener cardListener;
    public OnVideoClickListener videoClickListener;
    private Context context;
    private VideoListDownloadWrapper downloadWrapper;

    public VideoWorldAdapter(final Context context, final VideoListDownloadWrapper downloadWrapper) {
        this.context = context;
        this.downloadWrapper = downloadWrapper;
        // With stable ids from getItemId, RecyclerView can match items across notifyDataSetChanged
        // and does not have to treat every row as new.
        this.setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is the ordinal that getItemViewType returned.
        return CardFactory.getCard(BaseCard.CardType.values()[viewType]).createViewHolder(parent, this.context, "72");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        Object o = holder.itemView.getTag(R.id.card_id);
        if (o != null && o instanceof BaseCard) {
            BaseCard card = (BaseCard) o;
            // Only one branch of this chain applies to each card, so each card type gets only its
            // own fields; pageShowListener and the handler are set on every card afterwards.
            if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = lastCardPosition;
            } else if (card instanceof WorldLeaderBoardCard) {
                WorldLeaderBoardCard c = (WorldLeaderBoardCard) card;
                c.cardListener4 = cardListener;
            } else if (card instanceof WorldAroundCard) {
                WorldAroundCard around = (WorldAroundCard) card;
                around.clickListener = videoClickListener;
                card.setLayoutTypes((byte) 107, (byte) 107);
                around.downloadWrapper = downloadWrapper;
            } else if (card instanceof WorldTwsHeadCard) {
                ((WorldTwsHeadCard) card).downloadWrapper = downloadWrapper;
                card.setLayoutTypes((byte) 106, (byte) 106);
            } else if (card instanceof WorldTwsBottomCard) {
                WorldTwsBottomCard c = (WorldTwsBottomCard) card;
                c.downloadWrapper = downloadWrapper;
                c.videoClickListener = videoClickListener;
                card.setLayoutTypes((byte) 106, (byte) 106);
            }
            card.pageShowListener = pageShowListener;
            card.handler = HandlerUtils.getHandler(this.context);
            card.bindViewHolder(holder, position, this.context, "72");
        }
    }

    @Override
    public int getItemViewType(final int position) {
        ArrayList<CardDataBO> data = getWorldCardList();
        if (data != null && position < data.size()) {
            CardDataBO d = data.get(position);
            // The selected flag wins over the index. Index 1 maps to the around card. An unknown
            // index and an out-of-range position both give the undefined card type.
            if (d.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (d.index == 1064) {
                return BaseCard.CardType.CARD_WORLD_LEADERBOARD.ordinal();
            } else if (d.index == 1065) {
                return BaseCard.CardType.CARD_WORLD_TWS_HEAD.ordinal();
            } else if (d.index == 1066) {
                return BaseCard.CardType.CARD_WORLD_TWS_BOTTOM.ordinal();
            } else if (d.index == 1) {
                return BaseCard.CardType.CARD_WORLD_AROUND.ordinal();
            } else if (d.index == 1067) {
                return BaseCard.CardType.CARD_WORLD_TITLE.ordinal();
            } else {
                return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
            }
        }
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> data = getWorldCardList();
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    @Override
    public final void onDataChanged() {
        // A full refresh is used because the shared list may have grown or shrunk.
        this.notifyDataSetChanged();
    }

    public static ArrayList<CardDataBO> getWorldCardList() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "72");
    }

    /**
     * Drops the "72" config from the manager; later reads of the world list depend on what the
     * manager returns afterwards.
     */
    public static void clearWorldCards() {
        HomePageDataMgr.getInstance().removeConfig("72");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup; any other layout manager is left
        // unchanged.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = ((GridLayoutManager) manager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    List<CardDataBO> list = getWorldCardList();
                    if (list != null && position >= 0 && position < list.size()) {
                        CardDataBO data = list.get(position);
                        // Leaderboard, TWS bottom and around cards (indexes 1064, 1066 and 1) take
                        // 1 span, and every other card or an invalid position takes 3. In a
                        // 3-column grid, for example, three around cards share one row while a
                        // 1065 head card fills a row alone.
                        if (data.index == 1064 || data
                                .index == 1066 || data.index == 1) {
                            return 1;
                        }
                        return 3;
                    }
                    return 3;
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the hashCode of the card data at this position, so it stays stable only while
        // that hashCode does, and two cards with equal hashes get equal ids.
        return getWorldCardList().get(position).hashCode();
    }
}
