/*
 * Feeds the interest-video grid from the card list that HomePageDataMgr holds for the home-page
 * type under key "52", the key InterestVideoListAct registers with VideoListDownloadWrapper. Every
 * count, type, span and id query reads the shared list again, so the adapter keeps no copy.
 * getItemViewType returns BaseCard.CardType ordinals, which onCreateViewHolder maps back through
 * CardFactoryImpl, and onBindViewHolder sets up the card found on the item view before binding it.
 * The activity drives footerState and the redraws, and onDataChanged redraws when HomePageDataMgr
 * reports new data.
 */
package com.cmcm.search.adapter;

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

public class InterestVideoListAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    public String dataKey;
    public InterestVideoListAdapter(Context _context) {
        context = _context;
        dataKey = "52";
        // Turns on stable ids, which getItemId derives from each card object's hashCode.
        setHasStableIds(true);
    }
    /**
     * Passes only plain video clicks up to the listener held by the base adapter, which the
     * activity sets; the other callbacks are ignored.
     */
    OnVideoCardListener cardListener = new OnVideoCardListener() {
        @Override
        public void onVideoClick(VideoDataInfo videoDataInfo, Bitmap b, int position) {
            if (listener != null) {
                listener.onVideoSelected(videoDataInfo,b,position);
            }
        }

        @Override
        public void onCardVideoClick(CardDataBO cardDataBO, int position) {

        }

        @Override
        public void onUrlDataReady(ListAnimImageView.UrlData urlData) {

        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid, an index-1 card takes 1 span and any other card takes 2. In the activity's
        // two-column grid, that puts two index-1 cards per row and gives every other card a full
        // row. The card list must hold the position being asked about.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager)manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,dataKey).get(position).index == 1) {
                        return 1;
                    }
                    return 2;
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType must be an ordinal produced by getItemViewType, since it is mapped back through
        // CardType.values().
        return CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]).createViewHolder(parent,context,dataKey);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder.itemView != null) {
            // The card object travels as a tag on the item view under card_id; a view without one
            // is skipped.
            Object object = holder.itemView.getTag(R.id.card_id);
            if (object != null && object instanceof BaseCard) {
                BaseCard card = (BaseCard)object;
                if (card instanceof VideoGenderTalentCard) {
                    // Gender-or-talent cards get the click listener, and the last card takes the
                    // current footer state, so the activity's notifyDataSetChanged is what makes a
                    // new footer state visible.
                    card.videoCardListener = cardListener;
                } else if (card instanceof VideoLastCard) {
                    ((VideoLastCard)card).loadState = footerState;
                }
                // The handler is assigned again on every bind.
                card.handler = Commons.getHandler(context);
                card.bindViewHolder(holder,position,context, dataKey);
            }
        }
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,dataKey);
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,dataKey);
        if (cards != null && position < cards.size()) {
            CardDataBO bo = cards.get(position);
            // A selected entry wins over index and becomes the last card; other entries use the
            // base adapter's type.
            if (bo.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (bo.index == 1) {
                return BaseCard.CardType.CARD_VIDEO_GENDER_OR_TALENT.ordinal();
            }
        }
        return super.getItemViewType(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are stable only as long as each card's hashCode does not change between data
        // changes.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,dataKey).get(position).hashCode();
    }

    // footer state: 0 loading, 1 loaded, 2 failed
    public int footerState = 0;

    @Override
    public final void onDataChanged() {
        // Called by HomePageDataMgr when the data changes; rebinds every item.
        notifyDataSetChanged();
    }
}
