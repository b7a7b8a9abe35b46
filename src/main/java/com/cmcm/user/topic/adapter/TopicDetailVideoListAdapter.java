/*
 * Adapts the card list that HomePageDataMgr holds under dataKey to a RecyclerView, reading the
 * list anew in every count, type, id and span query instead of keeping a copy. The view type picks
 * a card from CardFactoryImpl, and binding gives the card its listener or load state, a handler
 * and the position. onDataChanged lets the data manager trigger a full refresh. Clicks on videos
 * inside a card are tallied in recordVideoMap by position for callers of getRecordVideoMap.
 */
package com.cmcm.user.topic.adapter;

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
import com.cmcm.user.topic.bean.RecordVideoInfo;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class TopicDetailVideoListAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {

    /**
     * Copied into each VideoLastCard as loadState when that row binds, so a new value shows only
     * after rebinding.
     */
    public int lastCardCount = 0;
    public String dataKey;
    private Context context;

    /**
     * Keyed by clicked video position plus one (1 to 10), in first-click order; the listener and
     * the getter lock on the map itself.
     */
    public LinkedHashMap<Integer, RecordVideoInfo> recordVideoMap = new LinkedHashMap<>();

    public TopicDetailVideoListAdapter(Context context, String dataKey) {
        this.context = context;
        this.dataKey = dataKey;
        // Stable ids come from getItemId, the hashCode of the card object at that position.
        setHasStableIds(true);
    }

    public final ArrayList<CardDataBO> getCardDataList() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a CardType ordinal from getItemViewType, so the two must stay in step.
        BaseCard card = CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]);
        return card.createViewHolder(parent, context, dataKey);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        // The holder must carry its BaseCard under the card_id tag; holders without it are left
        // unbound.
        Object cardObj = holder.itemView.getTag(R.id.card_id);
        if (cardObj != null && cardObj instanceof BaseCard) {
            BaseCard card = (BaseCard) cardObj;
            if (card instanceof VideoGenderTalentCard) {
                ((VideoGenderTalentCard) card).videoCardListener = cardListener;
            } else if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = lastCardCount;
            }
            card.handler = Commons.getHandler(context);
            card.bindViewHolder(holder, position, context, dataKey);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> list =
                HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey);
        // A selected card takes the last-card type even when its index is 1. Positions past the
        // list and cards with other index values fall back to the base type.
        if (list != null && position < list.size()) {
            CardDataBO data = list.get(position);
            if (data.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (data.index == 1) {
                return BaseCard.CardType.CARD_VIDEO_GENDER_OR_TALENT.ordinal();
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Needs a non-null list and a position inside it, unlike getItemCount, which returns 0 for
        // a null list.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey)
                .get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> list =
                HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey);
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only for a GridLayoutManager: cards with index 1 take one span and all others take two.
        // In a two-span grid, for example, two adjacent index-1 cards share a row.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    CardDataBO cardDataBO = HomePageDataMgr.getInstance()
                            .getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);
                    if (cardDataBO.index == 1) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            });
        }
    }

    OnVideoCardListener cardListener = new OnVideoCardListener() {
        @Override
        public final void onVideoClick(VideoDataInfo info, Bitmap b, int position) {
            // Forwards to the base adapter's listener when one is set.
            if (listener != null) {
                listener.onVideoSelected(info, b, position);
            }
        }

        @Override
        public final void onCardVideoClick(CardDataBO cardData, int videoPosition) {
            // only the first ten positions are recorded
            if (cardData == null || cardData.videos == null || videoPosition >= 10) {
                return;
            }
            synchronized (recordVideoMap) {
                // Keys are one-based: position 0 is key 1 and position 9 is key 10. A second click
                // on position 0 raises key 1's count to 2. A card with an empty video list records
                // nothing.
                int index = videoPosition + 1;
                Iterator iterator = cardData.videos.iterator();
                // Each call adds 1 to its key once; a new entry takes its title and url from the
                // card's first video, the one the card shows.
                if(iterator.hasNext()) {
                    VideoDataInfo videoDataInfo = (VideoDataInfo) iterator.next();
                    if (recordVideoMap.containsKey(index)) {
                        recordVideoMap.get(index).count = recordVideoMap.get(index).count + 1;
                    } else {
                        RecordVideoInfo recordVideoInfo = new RecordVideoInfo();
                        recordVideoInfo.title = videoDataInfo.vid;
                        recordVideoInfo.url = videoDataInfo.userId;
                        recordVideoInfo.count = 1;
                        recordVideoMap.put(index, recordVideoInfo);
                    }
                }
            }
        }

        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData data) {
        }
    };

    /**
     * Returns the map itself, not a copy, so the caller sees later clicks. Reading it while clicks
     * arrive needs the same lock.
     */
    public final LinkedHashMap<Integer, RecordVideoInfo> getRecordVideoMap() {
        LinkedHashMap<Integer, RecordVideoInfo> linkedHashMap;
        synchronized (recordVideoMap) {
            linkedHashMap = recordVideoMap;
        }
        return linkedHashMap;
    }

}
