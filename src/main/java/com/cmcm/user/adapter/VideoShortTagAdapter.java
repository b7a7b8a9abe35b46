/*
 * Shows the HOME_PAGE card list that HomePageDataMgr keeps for this adapter's tab tag in a
 * RecyclerView. getItemCount and getItemViewType read that list again on every call and map each
 * card's selected flag or index to a BaseCard.CardType ordinal. onCreateViewHolder turns the
 * ordinal back into a card through CardFactoryImpl. onBindViewHolder finds the card through the
 * view's R.id.card_id tag, gives it the adapter's wrapper, listeners, source and activity, and
 * then lets the card bind itself. Clicks on feed cards record each replayVid once in tagCounts,
 * and onDataChanged refreshes the whole current range.
 */
package com.cmcm.user.adapter;

import android.app.Activity;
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

public class VideoShortTagAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {

    /**
     * Copied into each VideoLastCard's loadState only at bind time, so a new value shows only
     * after that card is bound again.
     */
    public int lastCardPosition = 0;
    /**
     * Keys are replay video ids in the order they were first clicked, because a LinkedHashMap
     * keeps insertion order; values start at 0 and nothing in this class changes them.
     */
    public LinkedHashMap<String, Integer> tagCounts = new LinkedHashMap<>();
    public OnCardListener cardListener = null;
    public String tabTag;
    /**
     * Handed to every HomeVideoShortCard at bind time; notifications that URL data is ready are
     * ignored.
     */
    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData urlData) {
        }

        @Override
        public final void onCardVideoClick(CardDataBO bo, int position) {
            // A null card, null data or data that is not a FeedBO records nothing. The containsKey
            // check means a repeat click on the same replayVid keeps its existing count instead of
            // resetting it to 0.
            if (bo == null || bo.data == null) {
                return;
            }
            if (bo.data instanceof FeedBO) {
                FeedBO feed = (FeedBO) bo.data;
                synchronized (tagCounts) {
                    if (!tagCounts.containsKey(feed.replayVid)) {
                        tagCounts.put(feed.replayVid, 0);
                    }
                }
            }
        }

        @Override
        public final void onVideoClick(VideoDataInfo info, Bitmap cover, int position) {
            // Forwards to the inherited listener only when one is set; otherwise the click is
            // dropped.
            if (listener != null) {
                listener.onVideoSelected(info, cover, position);
            }
        }
    };
    private Activity activity;
    private VideoListDownloadWrapper downloadWrapper;
    private String source;

    public VideoShortTagAdapter(final Activity activity, final VideoListDownloadWrapper wrapper, final String tag, final String source) {
        this.activity = activity;
        this.downloadWrapper = wrapper;
        this.tabTag = tag;
        this.source = source;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The view type is an ordinal of BaseCard.CardType; getItemViewType gives unknown cards the
        // undefined card type.
        return CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType])
                .createViewHolder(parent, this.activity, this.tabTag);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder == null || holder.itemView == null) return;
        Object o = holder.itemView.getTag(R.id.card_id);
        if (o != null && o instanceof BaseCard) {
            BaseCard card = (BaseCard) o;
            // Card-specific fields are set before setCardListener and bindViewHolder, so the card
            // already has them while it binds. The VideoShortCard step below runs after this chain
            // and separately from it.
            if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = lastCardPosition;
            } else if (card instanceof HomeVideoShortCard) {
                HomeVideoShortCard vc = (HomeVideoShortCard) card;
                vc.downloadWrapper = this.downloadWrapper;
                vc.displayType = 6;
                vc.sourceTag = this.source;
                vc.videoCardListener = this.videoCardListener;
                vc.activity = this.activity;
            }
            card.setCardListener(this.cardListener);
            if (card instanceof VideoShortCard) {
                VideoShortCard videoShortCard = (VideoShortCard) card;
                videoShortCard.downloadWrapper = this.downloadWrapper;
                videoShortCard.uploadState = 8;
                videoShortCard.isOwner = true;
                videoShortCard.showPublisherInfo = true;
            }
            // Every card gets a fresh handler for the activity on every bind, including partial
            // binds.
            card.handler = Commons.getHandler(this.activity);
            card.bindViewHolder(holder, position, this.activity, this.tabTag);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final List<Object> payloads) {
        // A null or empty payload list falls back to a full bind. With payloads, only the handler
        // is refreshed and only a VideoShortCard applies them; other card types are left as they
        // were.
        if (payloads == null || payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
            return;
        }
        Object o = holder.itemView.getTag(R.id.card_id);
        if (o != null && o instanceof BaseCard) {
            BaseCard card = (BaseCard) o;
            card.handler = Commons.getHandler(this.activity);
            if (card instanceof VideoShortCard) {
                final VideoShortCard videoShortCard = (VideoShortCard) card;
                videoShortCard.bindPayload(holder, payloads);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list is read from the manager on each call and not copied, so the count always
        // matches the shared list at that moment.
        ArrayList<CardDataBO> data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabTag);
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(final int position) {
        ArrayList<CardDataBO> data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, this.tabTag);
        if (data != null && position < data.size()) {
            CardDataBO d = data.get(position);
            // The selected flag is checked first and wins over the index. For example, a selected
            // card with index 4 becomes CARD_VIDEO_LAST, not CARD_VIDEO_SHORT. Index 4 and index
            // 1004 both map to the short-video card.
            if (d.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            }
            if (d.index == 4
                    || d.index == 1004) {
                return BaseCard.CardType.CARD_VIDEO_SHORT.ordinal();
            }
            if (d.index == 1026) {
                return BaseCard.CardType.CARD_UPLOAD_SHORT_VIDEO.ordinal();
            }
            if (d.index == 1009) {
                return BaseCard.CardType.CARD_FEED_TOP_ITEM.ordinal();
            }
            String.format("getItemViewType: d.mType = %d", d.index);
            return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        }
        // A position at or past the end of the list gives -1, which is not a CardType ordinal.
        return -1;
    }

    @Override
    public final void onDataChanged() {
        // Marks the current items as changed but does not report insertions or removals, so a
        // change in list size is not signalled as such.
        this.notifyItemRangeChanged(0, this.getItemCount());
    }

    /**
     * Returns the live map itself, not a copy; the lock covers only the return.
     */
    public final LinkedHashMap<String, Integer> getTagCounts() {
        synchronized (tagCounts) {
            return tagCounts;
        }
    }
}
