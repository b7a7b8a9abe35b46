/*
 * A RecyclerView adapter for the search page that keeps no list of its own. Every count, view
 * type, id and span size is read again from the HomePageDataMgr singleton's HOME_PAGE cards under
 * key "50". getItemViewType maps each CardDataBO to a BaseCard.CardType ordinal, and
 * onCreateViewHolder turns that ordinal back into a card through CardFactoryImpl. onBindViewHolder
 * finds the card in the item view's R.id.card_id tag, gives it per-type fields and a handler, and
 * hands binding to it. Manager data changes trigger a full refresh, and a GridLayoutManager gets a
 * span lookup when the adapter is attached.
 */
package com.cmcm.search.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.SearchCommonCard;
import com.cmcm.homepage.view.card.SearchGameCard;
import com.cmcm.homepage.view.card.SearchInterestCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.search.activity.SearchActivity;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.user.VideoListDownloadWrapper;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDataAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {

    private Context context;
    private VideoListDownloadWrapper downloadWrapper;

    /**
     * Copied into VideoLastCard.loadState on each bind, so a new value reaches only rows bound
     * after it changes.
     */
    public int playPosition = 0;
    /**
     * Handed to game, common and interest cards at bind time; it may be null, and the cards
     * receive it as is.
     */
    public OnVideoClickListener videoClickListener;

    /**
     * Passed to the card as its layout types at holder creation, but only when the context is a
     * SearchActivity.
     */
    public byte tabType;
    public byte subTabType;

    public SearchDataAdapter(Context context, VideoListDownloadWrapper downloadWrapper) {
        this.context = context;
        this.downloadWrapper = downloadWrapper;
        // Ids come from getItemId, which lets RecyclerView match rows across notifyDataSetChanged
        // calls.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType must be an ordinal produced by getItemViewType; values()[viewType] reverses it,
        // and an out-of-range value throws ArrayIndexOutOfBoundsException.
        BaseCard card = CardFactoryImpl.
                getCard(BaseCard.CardType.values()[viewType]);
        if (context instanceof SearchActivity) {
            card.setLayoutTypes(tabType, subTabType);
        }
        // "50" is the same key the adapter reads its rows from.
        return card.createViewHolder(parent, context, "50");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        // Holders whose item view carries no BaseCard under this tag are left unbound.
        Object tag = holder.itemView.getTag(R.id.card_id);
        if (tag != null && tag instanceof BaseCard) {
            BaseCard card = (BaseCard)tag;

            // Each card type gets only the fields it declares; the interest card also gets the
            // download wrapper given to the constructor.
            if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = playPosition;
            } else if (card instanceof SearchGameCard) {
                ((SearchGameCard) card).videoClickListener = videoClickListener;
            } else if (card instanceof SearchCommonCard) {
                ((SearchCommonCard) card).videoClickListener = videoClickListener;
            } else if (card instanceof SearchInterestCard) {
                ((SearchInterestCard) card).videoClickListener = videoClickListener;
                ((SearchInterestCard) card).downloadWrapper = downloadWrapper;
            }

            // The handler is set again on every bind, before bindViewHolder, from the adapter's
            // context.
            card.handler = Commons.getHandler(context);
            card.bindViewHolder(holder, position, context, "50");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returned when the list is missing or the position is past its end.
        int type = BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();

        ArrayList<CardDataBO> cardDataBOs = HomePageDataMgr.getInstance()
                .getCards(HomePageDataMgr.DataType.HOME_PAGE, "50");
        if (cardDataBOs == null || position >= cardDataBOs.size()) {
            return type;
        }
        CardDataBO data = cardDataBOs.get(position);
        // selected is checked first, so a card with selected true and index 1 becomes
        // CARD_VIDEO_LAST, not the interest card.
        if (data.selected) {
            type = BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
        } else if (data.index == 1) { // 兴趣搜索推荐
            type = BaseCard.CardType.CARD_SEARCH_INTEREST.ordinal();
        } else if (data.index == 1060) { // 分类列表
            type = BaseCard.CardType.CARD_FEATURE_SUB_TAG_ITEM.ordinal();
        } else if (data.index == 1038) { // 全球
            type = BaseCard.CardType.CARD_SEARCH_GLOBAL.ordinal();
        } else if (data.index == 1039 || data.index == 1045) { // game
            type = BaseCard.CardType.CARD_SEARCH_GAME.ordinal();
        } else if (data.index == 1040 || data.index == 1041 || data.index == 1042) {
            // Index values not listed here fall through to the undefined type; for example, index
            // 1044 yields CARD_UNDEFINED_TYPE_CARD.
            type = BaseCard.CardType.CARD_SEARCH_COMMON.ordinal();
        } else if (data.index == 1043) {
            type = BaseCard.CardType.CARD_SEARCH_TITLE_ITEM.ordinal();
        } else if (data.index == 1050) { // topic
            type = BaseCard.CardType.CARD_SEARCH_TOPIC_FLOW_ITEM.ordinal();
        }

        return type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        int size = 0;
        ArrayList<CardDataBO> cardDataBOs = HomePageDataMgr.getInstance()
                .getCards(HomePageDataMgr.DataType.HOME_PAGE, "50");
        if (cardDataBOs != null) {
            size = cardDataBOs.size();
        }
        return size;
    }

    @Override
    public long getItemId(int position) {
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "50");
        // The id is the CardDataBO's hashCode; the list fetch and the get are not guarded here.
        CardDataBO bo = list.get(position);
        return bo.hashCode();
    }

    /**
     * Returns the same list that backs this adapter's rows.
     */
    public static ArrayList<CardDataBO> getHomePageData() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                "50");
    }

    /**
     * removeConfig is called for seven keys, among them "50", the key that backs this adapter.
     */
    public static void clearSearchCaches() {
        HomePageDataMgr.getInstance().removeConfig("50");
        HomePageDataMgr.getInstance().removeConfig("43");
        HomePageDataMgr.getInstance().removeConfig("45");
        HomePageDataMgr.getInstance().removeConfig("46");
        HomePageDataMgr.getInstance().removeConfig("47");
        HomePageDataMgr.getInstance().removeConfig("48");
        HomePageDataMgr.getInstance().removeConfig("57");
    }

    @Override
    public final void onDataChanged() {
        // notifyDataSetChanged refreshes every row; there is no per-item change notice.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is installed only for a GridLayoutManager; other layout managers ignore
        // span sizes.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager)layoutManager).setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            List<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "50");

                            // interest cards take a single column, all others span the whole row
                            if (cards != null && position >= 0 && position < cards.size()) {
                                CardDataBO cardDataBO = cards.get(position);
                                if (cardDataBO.index == 1) {
                                    return 1;
                                }
                            }
                            // Positions outside the list, or a null list, also get 3.
                            return 3;
                        }
                    }
            );
        }
    }
}
