/*
 * Shows the HOME_PAGE card list that HomePageDataMgr keeps for the channelId given at
 * construction, as short-video, header, last or undefined cards. getItemViewType picks a CardType
 * ordinal for each entry, CardFactoryImpl builds the holder, and both bind paths find the card on
 * the item view's R.id.card_id tag. A full bind gives the card the download wrapper, source tag,
 * listeners and handler. A bind with payloads only passes the payload to a VideoShortCard. Video
 * clicks reported by cards are forwarded to the inherited listener and are also recorded by replay
 * id in seenFeeds, which callers read through getSeenFeeds.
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
import com.cmcm.homepage.view.card.VideoActivityHeaderCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.homepage.view.card.VideoShortCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoShortActivityAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    public int lastCardPosition = 0;
    private String channelId;
    /**
     * Keys are the replayVid of each clicked FeedBO, each mapped to 0 on its first click, in
     * first-click order; the adapter locks on this map whenever it touches it.
     */
    public LinkedHashMap<String, Integer> seenFeeds = new LinkedHashMap<String, Integer>();
    public OnCardListener cardListener = null;
    private String sourceTag = "";
    private VideoListDownloadWrapper downloadWrapper;
    /**
     * Set each time a header card is bound, so it holds the most recently bound one and stays null
     * until a header entry has been bound.
     */
    public VideoActivityHeaderCard headerCard;

    public VideoShortActivityAdapter(Context maincontext, VideoListDownloadWrapper dw, String channel_id, String source_tag) {
        context = maincontext;
        downloadWrapper = dw;
        channelId = channel_id;
        sourceTag = source_tag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The view type is a CardType ordinal; a card of another index gets the undefined card type.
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
            // Setup for each card kind runs before the common steps; a HomeVideoShortCard gets the
            // click listener below, so its clicks reach seenFeeds.
            if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = lastCardPosition;
            } else if (card instanceof HomeVideoShortCard) {
                ((HomeVideoShortCard) card).downloadWrapper = downloadWrapper;
                ((HomeVideoShortCard) card).displayType = 8;
                ((HomeVideoShortCard) card).sourceTag = sourceTag;
                ((HomeVideoShortCard) card).videoCardListener = videoCardListener;
            } else if (card instanceof VideoActivityHeaderCard) {
                // Overwritten on every header bind, including when a recycled header holder is
                // rebound for another position.
                headerCard = (VideoActivityHeaderCard) card;
            }
            card.setCardListener(cardListener);

            // Checked apart from the chain above, so any VideoShortCard gets the download wrapper
            // whichever branch ran.
            if (card instanceof VideoShortCard) {
                ((VideoShortCard) card).downloadWrapper = downloadWrapper;
            }
            card.handler = Commons.getHandler(context);
            card.bindViewHolder(holder, position, context, channelId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Non-empty payloads mean a partial update: only the handler is refreshed and a
        // VideoShortCard applies the payload, while other card types skip it. Null or empty
        // payloads fall through to the full bind.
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
        // A selected entry becomes the last card whatever its index. Indexes 4 and 1004 share the
        // short-video card, and a null list or a position past the end returns -1.
        if (cards != null && position < cards.size()) {
            CardDataBO data = cards.get(position);
            if (data.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (data.index == 4 || data.index == 1004) {
                return BaseCard.CardType.CARD_VIDEO_SHORT.ordinal();
            } else if (data.index == 1033) {
                return BaseCard.CardType.CARD_SHORT_ACTIVITY_HEADER.ordinal();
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
        // Rebinds every current position in place instead of resetting, so RecyclerView sees
        // changed content with no inserts or removals; with 12 entries it notifies positions 0 to
        // 11.
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Returns the live map, not a copy; the lock only covers handing out the reference, so a
     * caller that iterates while clicks arrive must lock on the map itself.
     */
    public final LinkedHashMap<String, Integer> getSeenFeeds() {
        synchronized (seenFeeds) {
            return seenFeeds;
        }
    }

    public final ArrayList<CardDataBO> getCards() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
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
            // Only entries whose data is a FeedBO are recorded; a later click on the same replay
            // id keeps the existing value.
            if (data != null && data.data != null && data.data instanceof FeedBO) {
                FeedBO feedBO = (FeedBO) data.data;
                synchronized (seenFeeds) {
                    if (!seenFeeds.containsKey(feedBO.replayVid)) {
                        seenFeeds.put(feedBO.replayVid, 0);
                    }
                }
            }
        }
    };
}
