/*
 * Binds the HOME_PAGE card list that HomePageDataMgr keeps for the channelId given at
 * construction, as short-video, upload, feed-top, last or undefined cards. getItemViewType chooses
 * the CardType ordinal, CardFactoryImpl builds the holder, and each bind takes the card from the
 * item view's R.id.card_id tag before giving it the download wrapper, listeners and handler.
 * Partial binds with payloads reach only VideoShortCard.bindPayload, and onDataChanged rebinds all
 * positions in place. Clicks on feed cards are forwarded to the inherited listener and recorded,
 * by replay id in seenFeeds and as FeedBO objects in feedList, each under its own monitor.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.HomeVideoShortCard;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.homepage.view.card.VideoShortCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoShortRecommendAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    public int lastCardPosition = 0;
    private String channelId;
    /**
     * Maps the replayVid of each clicked feed to 0, in first-click order.
     */
    public LinkedHashMap<String, Integer> seenFeeds = new LinkedHashMap<String, Integer>();
    /**
     * Holds the clicked FeedBO objects in click order, each kept once as judged by equals;
     * contains scans the whole list on every click.
     */
    public ArrayList<FeedBO> feedList = new ArrayList<FeedBO>();
    public OnCardListener cardListener = null;
    private VideoListDownloadWrapper downloadWrapper;

    public VideoShortRecommendAdapter(Context maincontext, VideoListDownloadWrapper dw, String channel_id) {
        context = maincontext;
        downloadWrapper = dw;
        channelId = channel_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // getItemViewType gives an unknown index the undefined card type.
        return CardFactoryImpl.getCard(BaseCard.CardType.values()[position])
                .createViewHolder(viewGroup, context, channelId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        Object tag = holder.itemView.getTag(R.id.card_id);
        if (tag != null && tag instanceof BaseCard) {
            BaseCard card = (BaseCard) tag;
            // A HomeVideoShortCard gets displayType 7 and this adapter's click listener, so its
            // clicks land in seenFeeds and feedList.
            if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = lastCardPosition;
            } else if (card instanceof HomeVideoShortCard) {
                ((HomeVideoShortCard) card).downloadWrapper = downloadWrapper;
                ((HomeVideoShortCard) card).displayType = 7;
                ((HomeVideoShortCard) card).videoCardListener = videoCardListener;
            }
            card.setCardListener(cardListener);

            if (card instanceof VideoShortCard) {
                ((VideoShortCard) card).downloadWrapper = downloadWrapper;
            }
            // The handler is set again on every bind, full or partial, before the card binds.
            card.handler = Commons.getHandler(context);
            card.bindViewHolder(holder, position, context, channelId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A partial update skips every other setup step; null or empty payloads run the full bind
        // instead.
        if (payloads != null && !payloads.isEmpty()) {
            Object tag = holder.itemView.getTag(R.id.card_id);
            if (tag != null && tag instanceof BaseCard) {
                BaseCard card = (BaseCard) tag;
                card.handler = Commons.getHandler(context);
                if (card instanceof VideoShortCard) {
                    ((VideoShortCard) card).bindPayload(holder, payloads);
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        if (cards != null) {
            return cards.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        // A selected entry is the last card whatever its index; a null list or a position past the
        // end returns -1, not the undefined type.
        if (cards != null && position < cards.size()) {
            CardDataBO data = cards.get(position);
            if (data.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (data.index == 4
                    || data.index == 1004) {
                return BaseCard.CardType.CARD_VIDEO_SHORT.ordinal();
            } else if (data.index == 1026) {
                return BaseCard.CardType.CARD_UPLOAD_SHORT_VIDEO.ordinal();
            } else if (data.index == 1009) {
                return BaseCard.CardType.CARD_FEED_TOP_ITEM.ordinal();
            } else {
                String.format("getItemViewType: d.mType = %d", data.index);
                return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
            }
        } else {
            return -1;
        }
    }

    @Override
    public final void onDataChanged() {
        // Notifies every current position as changed without inserts or removals; with 8 entries
        // it covers positions 0 to 7.
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Returns the live map; the lock only covers the return, so callers that iterate must lock on
     * the map themselves.
     */
    public final LinkedHashMap<String, Integer> getSeenFeeds() {
        synchronized (seenFeeds) {
            return seenFeeds;
        }
    }

    /**
     * Returns the live list, so the same locking rule as for seenFeeds applies to callers.
     */
    public final ArrayList<FeedBO> getFeedList() {
        synchronized (feedList) {
            return feedList;
        }
    }

    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public void onVideoClick(VideoDataInfo item, Bitmap coverBitmap, int errorCode) {
            if (listener != null) {
                listener.onVideoSelected(item, coverBitmap, errorCode);
            }
        }

        @Override
        public void onUrlDataReady(ListAnimImageView.UrlData ud) {
        }

        @Override
        public void onCardVideoClick(CardDataBO data, int position) {
            // Entries with null data, or data that is not a FeedBO, are ignored.
            if (data != null && data.data != null && data.data instanceof FeedBO) {
                FeedBO feedBO = (FeedBO) data.data;
                synchronized (seenFeeds) {
                    if (!seenFeeds.containsKey(feedBO.replayVid)) {
                        seenFeeds.put(feedBO.replayVid, 0);
                    }
                }
                // This lock is taken after the seenFeeds lock is released, so another thread can
                // briefly see the replay id recorded before the FeedBO is added.
                synchronized (feedList) {
                    if (!feedList.contains(feedBO)) {
                        feedList.add(feedBO);
                    }
                }
            }
        }
    };
}
