/*
 * Drives a RecyclerView over HomePageDataMgr's HOME_PAGE list stored under the fixed key "22",
 * showing short-video, upload, banner, last or undefined cards. getItemViewType picks a CardType
 * ordinal, CardFactory builds the holder, and onBindViewHolder takes the card from the
 * R.id.card_id tag and copies the adapter's state into it: displayMode, selectedPosition, the
 * style bytes from setCardStyle, and the listeners. Changes to these settings reach a card only on
 * its next full bind, so callers must refresh after making them. Clicked feeds are recorded twice,
 * by replay id in seenFeeds and as objects in seenFeedBOs, and each collection is locked on its
 * own monitor.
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
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.HomeVideoShortCard;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.homepage.view.card.VideoShortCard;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.ListAnimImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoShortAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged  {
    private Context context;
    public int lastCardPosition = 0;
    /**
     * Maps the replayVid of each clicked FeedBO to 0, in first-click order.
     */
    public LinkedHashMap<String, Integer> seenFeeds = new LinkedHashMap<String, Integer>();
    /**
     * Holds the clicked FeedBO objects, matched by FeedBO's equals and hashCode; clearSeenFeedBOs
     * empties it and leaves seenFeeds as it is.
     */
    private HashSet<FeedBO> seenFeedBOs = new HashSet<>();
    public OnCardListener cardListener = null;
    private VideoListDownloadWrapper downloadWrapper;

    /**
     * Copied into each VideoShortCard's uploadState on every full bind.
     */
    public int displayMode = 1;
    /**
     * Copied into each VideoShortCard's progress on every full bind; it is -1 until a caller sets
     * it.
     */
    public int selectedPosition = -1;
    /**
     * Set by setCardStyle and passed to each HomeVideoShortCard through setLayoutTypes on bind;
     * both are 0 until set.
     */
    private byte styleFirst;
    private byte styleSecond;

    public VideoShortAdapter(Context maincontext, VideoListDownloadWrapper dw) {
        context = maincontext;
        downloadWrapper = dw;
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Cards are created and bound with the same fixed key "22" that getItemCount and
        // getItemViewType read, so the cards and the counts describe one list.
        return CardFactory.getCard(BaseCard.CardType.values()[position])
                .createViewHolder(viewGroup, context, "22");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        Object tag = holder.itemView.getTag(R.id.card_id);
        if (tag != null && tag instanceof BaseCard) {
            BaseCard card = (BaseCard) tag;
            // A HomeVideoShortCard gets displayType 4 and the current style pair; a card bound
            // before a setCardStyle call keeps the old pair until it is rebound.
            if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = lastCardPosition;
            } else if (card instanceof HomeVideoShortCard) {
                ((HomeVideoShortCard) card).downloadWrapper = downloadWrapper;
                ((HomeVideoShortCard) card).displayType = 4;
                ((HomeVideoShortCard) card).videoCardListener = videoCardListener;
                ((HomeVideoShortCard) card).setLayoutTypes(styleFirst, styleSecond);
            }
            card.setCardListener(cardListener);

            // Every VideoShortCard is bound with isOwner true and showPublisherInfo false,
            // whatever its data.
            if (card instanceof VideoShortCard) {
                ((VideoShortCard) card).downloadWrapper = downloadWrapper;
                ((VideoShortCard) card).uploadState = displayMode;
                ((VideoShortCard) card).progress = selectedPosition;
                ((VideoShortCard) card).isOwner = true;
                ((VideoShortCard) card).showPublisherInfo = false;
            }
            card.pageShowListener = pageShowListener;
            card.handler = HandlerUtils.getHandler(context);
            card.bindViewHolder(holder, position, context, "22");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A partial update refreshes only the handler and passes the payload to a VideoShortCard;
        // null or empty payloads run the full bind instead.
        if (payloads != null && !payloads.isEmpty()) {
            Object tag = holder.itemView.getTag(R.id.card_id);
            if (tag != null && tag instanceof BaseCard) {
                BaseCard card = (BaseCard) tag;
                card.handler = HandlerUtils.getHandler(context);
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
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "22");
        if (cards != null) {
            return cards.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "22");
        if (cards != null && position < cards.size()) {
            CardDataBO data = cards.get(position);
            // selected is checked first, so a selected entry with index 1026 still becomes
            // CARD_VIDEO_LAST.
            if (data.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (data.index == 4
                    || data.index == 1004) {
                return BaseCard.CardType.CARD_VIDEO_SHORT.ordinal();
            } else if (data.index == 1026) {
                return BaseCard.CardType.CARD_UPLOAD_SHORT_VIDEO.ordinal();
            } else if (data.index == 1020) {
                return BaseCard.CardType.CARD_BANNER_ITEM.ordinal();
            } else {
                return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
            }
        } else {
            return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        }
    }

    @Override
    public long getItemId(int position) {
        ArrayList<CardDataBO> datas = getCards();
        // A null or empty list, or a position at or past the end, gives id 0; with 5 entries,
        // position 5 returns 0.
        if (datas != null && !datas.isEmpty() && position < datas.size()) {
            return datas.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public final void onDataChanged() {
        // Required after a change because stable ids let RecyclerView keep holders whose id still
        // matches.
        notifyDataSetChanged();
    }

    public final LinkedHashMap<String, Integer> getSeenFeeds() {
        synchronized (seenFeeds) {
            return seenFeeds;
        }
    }

    /**
     * Clears only the FeedBO set; the replay ids in seenFeeds stay.
     */
    public final void clearSeenFeedBOs() {
        synchronized (seenFeedBOs) {
            seenFeedBOs.clear();
        }
    }

    /**
     * Hands out the live set; the lock only covers the return, so iteration needs its own lock on
     * the set.
     */
    public final HashSet<FeedBO> getSeenFeedBOs() {
        synchronized (seenFeedBOs) {
            return seenFeedBOs;
        }
    }

    /**
     * Static because the list depends only on the fixed key, so it can be read without an adapter
     * instance.
     */
    public static ArrayList<CardDataBO> getCards() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "22");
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
            if (data != null && data.data != null && data.data instanceof FeedBO) {
                FeedBO feedBO = (FeedBO) data.data;
                synchronized (seenFeeds) {
                    if (!seenFeeds.containsKey(feedBO.replayVid)) {
                        seenFeeds.put(feedBO.replayVid, 0);
                    }
                }
                // A FeedBO equal to one already in the set is not added again.
                synchronized (seenFeedBOs) {
                    if (!seenFeedBOs.contains(feedBO)) {
                        seenFeedBOs.add(feedBO);
                    }
                }
            }
        }
    };

    /**
     * Only stores the pair; cards already on screen pick it up at their next full bind.
     */
    public final void setCardStyle(byte b1, byte b2) {
        styleFirst = b1;
        styleSecond = b2;
    }
}
