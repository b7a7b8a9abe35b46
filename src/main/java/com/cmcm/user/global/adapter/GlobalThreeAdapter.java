/*
 * Shows the home-page cards of one channel in a RecyclerView, reading the list from the shared
 * HomePageDataMgr singleton on every count, type, id and span query instead of keeping a copy.
 * getItemViewType maps each card to a CardType ordinal, and onCreateViewHolder turns that ordinal
 * back into a BaseCard from CardFactoryImpl. onBindViewHolder takes the card from the item view's
 * tag, gives it listeners, style and a handler, then hands binding to the card. Country-head
 * clicks open GlobalVideoListActivity, and video clicks go to the inherited listener.
 */
package com.cmcm.user.global.adapter;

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
import com.cmcm.homepage.view.card.GlobalCountryCard;
import com.cmcm.homepage.view.card.GlobalHeadCard;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.global.presenter.bo.CountryBo;
import com.cmcm.user.global.view.GlobalVideoListActivity;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalThreeAdapter extends AbsRecyclerViewAdapter
        implements HomePageDataMgr.DataChanged{

    private Context context;
    private byte countryRowType;
    private byte countryColumnType;
    /**
     * Copied into each VideoLastCard's loadState on bind, so a change shows only on cards bound
     * afterwards.
     */
    public int styleType = 1;
    /**
     * Used as the key for the HomePageDataMgr card list and passed to every card on create and
     * bind, so changing it switches which list the adapter reads.
     */
    public String channelId = "31";
    public GlobalThreeAdapter(Context context) {
        this.context = context;
        // Ids come from getItemId, which uses each CardDataBO's hashCode.
        setHasStableIds(true);
    }

    public ArrayList<CardDataBO> getCards(){
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal handed out by getItemViewType, so values()[viewType] recovers
        // the CardType it chose.
        BaseCard card = CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]);
        return card.createViewHolder(parent, context, channelId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }

        // Cards are found through the card_id tag on the item view, and a holder whose view has no
        // BaseCard there is left unbound.
        Object obj = holder.itemView.getTag(R.id.card_id);
        if (obj == null || !(obj instanceof BaseCard)) {
            return;
        }

        BaseCard card = (BaseCard) obj;
        if (card instanceof VideoLastCard) {
            ((VideoLastCard) card).loadState = styleType;
        }

        // Listeners and the country row and column style are set before bindViewHolder, so the
        // card already has them while binding.
        if (card instanceof GlobalCountryCard) {
            ((GlobalCountryCard) card).videoCardListener = videoCardListener;
            ((GlobalCountryCard) card).setLayoutTypes(countryRowType, countryColumnType);
        } else if (card instanceof GlobalHeadCard) {
            ((GlobalHeadCard) card).itemClickListener = countryClickListener;
        }

        card.handler = Commons.getHandler(context);
        card.bindViewHolder(holder, position, context, channelId);
    }

    private long lastClickTime;

    GlobalHeadCard.OnCountryItemClickListener countryClickListener = new GlobalHeadCard.OnCountryItemClickListener() {

        @Override
        public final void onCountryItemClick(CountryBo countryBO) {
            if (null == countryBO) {
                return;
            }
            // Clicks that Commons.checkValue flags for the last click time are dropped, and
            // lastClickTime is stamped only for clicks that get through, so rejected taps do not
            // reset it.
            if (Commons.checkValue(lastClickTime)) {
                return;
            }

            lastClickTime = System.currentTimeMillis();

            GlobalVideoListActivity.start(context, countryBO);
        }
    };

    OnVideoCardListener videoCardListener = new OnVideoCardListener() {

        @Override
        public final void onVideoClick(VideoDataInfo video, Bitmap bmp, int pos) {
            // Forwards to the listener inherited from AbsRecyclerViewAdapter, if one is set.
            if (null != listener) {
                listener.onVideoSelected(video, bmp, pos);
            }
        }

        @Override
        public final void onCardVideoClick(CardDataBO card, int pos) {

        }

        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData urlData) {

        }
    };

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // selected is checked first, so a selected card renders as CARD_VIDEO_LAST even when its
        // index is 1, 1020 or 1034. Cards matching none of these, and positions outside the list,
        // fall back to the superclass type.
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        if (list != null && position < list.size()) {
            CardDataBO card = list.get(position);
            if (card.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            }

            if (card.index == 1) {
                return BaseCard.CardType.CARD_VIDEO_GLOBAL_COUNTRY.ordinal();
            }

            if (card.index == 1020) {
                return BaseCard.CardType.CARD_BANNER_ITEM.ordinal();
            }
            if (card.index == 1034){
                return BaseCard.CardType.CARD_GLOBAL_HEAD.ordinal();
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position){
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        // The id is the hashCode of the card object at this position in the current list.
        return list.get(position).hashCode();
    }

    @Override
    public final void onDataChanged() {
        // The list is re-read from HomePageDataMgr on every query, so a full refresh is all that
        // is needed.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                @Override
                public int getSpanSize(int position) {
                    // country items take one column, everything else spans the full row
                    List<CardDataBO> list = getCards();
                    // For example, a card with index 1 takes 1 span, while a card with index 1020
                    // or a position outside the list takes 3.
                    if (list != null && position >= 0 && position < list.size()) {
                        CardDataBO card = list.get(position);

                        if (card.index == 1) {
                            return 1;
                        }
                    }
                    return 3;
                }
            });
        }
    }

    /**
     * The stored values reach GlobalCountryCard only in onBindViewHolder, so they apply to cards
     * bound after this call.
     */
    public void setCountryStyle(byte row, byte col) {
        this.countryRowType = row;
        this.countryColumnType = col;
    }
}
