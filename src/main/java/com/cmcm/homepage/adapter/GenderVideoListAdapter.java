/*
 * Feeds a grid of home page cards for one channel, whose data is held by the HomePageDataMgr
 * singleton and not by the adapter. The count, type, id and span lookups each fetch the channel's
 * HOME_PAGE cards from HomePageDataMgr again. onDataChanged redraws the whole list when that data
 * changes. Card holders come from CardFactory by BaseCard.CardType ordinal. Binding hands each
 * card the shared listeners, a handler and the channel id, then lets the card bind itself.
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
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.VideoGenderTalentCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.ListAnimImageView;

import java.util.ArrayList;
import java.util.List;

public class GenderVideoListAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {

    private Context context;
    private String channelId;
    public int cardIndex = 0;

    public GenderVideoListAdapter(Context context, int channelId) {


        this.context = context;
        // The numeric id is kept as a string because every HomePageDataMgr call and card method
        // here takes the string form.
        this.channelId = String.valueOf(channelId);
        // Stable ids come from getItemId, which hashes the card at each position.
        setHasStableIds(true);
    }

    /**
     * Asks HomePageDataMgr to remove the channel's config; nothing here notifies the adapter, so
     * the list redraws only when onDataChanged is called.
     */
    public final void refreshData() {
    	HomePageDataMgr.getInstance().removeConfig(channelId);

    }

    public final ArrayList<CardDataBO> getCardData() {
        return (HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a CardType ordinal from getItemViewType, so it indexes values() directly.
        BaseCard card = CardFactory.getCard(BaseCard.CardType.values()[viewType]);
        RecyclerView.ViewHolder holder = card.createViewHolder(parent, context, channelId);
        return holder;
    }

    /**
     * Only video clicks are forwarded, to the listener inherited from the base adapter; card video
     * clicks and URL data readiness do nothing.
     */
    OnVideoCardListener cardListener = new OnVideoCardListener() {
        @Override
        public void onVideoClick(VideoDataInfo videoData, Bitmap coverBitmap, int type) {
            if (listener != null) {
                listener.onVideoSelected(videoData, coverBitmap, type);
            }
        }

        @Override
        public void onCardVideoClick(CardDataBO cardData, int position) {

        }

        @Override
        public void onUrlDataReady(ListAnimImageView.UrlData data) {

        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder.itemView != null) {
            // The card object is read from the item view's tag under R.id.card_id; a view without
            // a BaseCard there is left unbound.
            Object card = holder.itemView.getTag(R.id.card_id);
            if (card != null && card instanceof BaseCard) {
                BaseCard mCard = (BaseCard) card;
                // Gender/talent cards get the click listener and last cards get cardIndex as their
                // load state before binding, so a new cardIndex takes effect only on the next
                // bind.
                if (mCard instanceof VideoGenderTalentCard) {
                    ((VideoGenderTalentCard) mCard).videoCardListener = cardListener;
                } else if (mCard instanceof VideoLastCard) {
                    ((VideoLastCard) mCard).loadState = cardIndex;
                }
                mCard.pageShowListener = pageShowListener;
                mCard.handler = HandlerUtils.getHandler(context);
                mCard.bindViewHolder(holder, position, context, channelId);
            }
        }
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> datas = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                                                                             channelId);
        return datas != null ? datas.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> datas = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                                                                             channelId);
        // A selected card is always a last card. Otherwise index 1 gives the gender/talent card
        // and index 1020 a banner item. Anything else, or a position past the list, is undefined.
        if (datas != null && position < datas.size()) {
            CardDataBO data = datas.get(position);
            if (data.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (data.index == 1) {

                return BaseCard.CardType.CARD_VIDEO_GENDER_OR_TALENT.ordinal();

            } else if(data.index == 1020){
                return BaseCard.CardType.CARD_BANNER_ITEM.ordinal() ;
            }
        }
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public long getItemId(int position) {
        List<CardDataBO> datas = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                                                                        channelId);
        // The id follows CardDataBO.hashCode, so it is only as stable as that hash is for a card.
        CardDataBO data = datas.get(position);
        return data.hashCode();
    }

    @Override
    public final void onDataChanged() {
        // Redraws everything, since the adapter holds no copy of the data to compare against.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gm = (GridLayoutManager) lm;
            // Gender/talent video cards take one column, other cards the full row
            gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    List<CardDataBO> datas = HomePageDataMgr.getInstance().getCards(HomePageDataMgr
                                                                                            .DataType.HOME_PAGE,
                                                                                    channelId);
                    CardDataBO data = datas.get(position);
                    // Example: two index 1 cards take 1 + 1 spans side by side, while a banner's 2
                    // takes a whole row when the grid has two spans.
                    if (data.index == 1) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            });
        }
    }
}
