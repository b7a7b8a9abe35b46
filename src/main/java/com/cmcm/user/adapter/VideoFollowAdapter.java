/*
 * Feeds the follow page's RecyclerView from the shared HomePageDataMgr card list stored under the
 * key "10". Count, view type, stable id and grid span are all read from that list at call time
 * rather than kept here. getItemViewType maps each CardDataBO to a BaseCard.CardType ordinal, and
 * onCreateViewHolder turns that ordinal back into a card from CardFactory. onBindViewHolder
 * configures the card by its class and binds it, then records the shown videos and feeds in
 * itemsByType, with no repeated ids. onDataChanged redraws everything when the manager reports new
 * data.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.FeedReplayCard;
import com.cmcm.homepage.view.card.FeedTopItemCard;
import com.cmcm.homepage.view.card.InsImgCard;
import com.cmcm.homepage.view.card.InsVideoCard;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.ShortVideoCard;
import com.cmcm.homepage.view.card.VideoFollowCard;
import com.cmcm.homepage.view.card.VideoFollowRecommendCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.ListAnimImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFollowAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    private VideoListDownloadWrapper downloadWrapper;
    /**
     * cardStyle and cardMode reach a card only in onCreateViewHolder. They must be set before
     * holders are created; later changes affect new holders only.
     */
    public byte cardStyle;
    public byte cardMode;

    /**
     * Keyed by CardDataBO.index. Each list collects the VideoDataInfo or FeedBO items already
     * bound for that index, with no repeated vid or feedId.
     */
    private Map<Integer, List<Object>> itemsByType = new HashMap<>();


    public VideoFollowAdapter(Context context, VideoListDownloadWrapper wrapper) {
        this.context = context;
        this.downloadWrapper = wrapper;
        // Stable ids come from getItemId, which uses the hashCode of the CardDataBO at that
        // position.
        this.setHasStableIds(true);
    }

    /**
     * Handed to VideoLastCard as loadState on bind. A value of 0 also marks a FeedTopItemCard as
     * loading.
     */
    public int followState = 1;
    public OnCardListener cardListener = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the CardType ordinal produced by getItemViewType, so both methods rely on
        // the same enum order. Unmatched data arrives here as CARD_UNDEFINED_TYPE_CARD's ordinal.
        BaseCard card = CardFactory.getCard(BaseCard.CardType.values()[viewType]);
        card.setLayoutTypes(this.cardStyle, this.cardMode);
        return card.createViewHolder(parent, context, "10");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }

        // The card is read back from the item view's R.id.card_id tag. A holder with no BaseCard
        // there gets no binding and no recording.
        Object cardObj = holder.itemView.getTag(R.id.card_id);
        if (cardObj != null && cardObj instanceof BaseCard) {
            BaseCard baseCard = (BaseCard) cardObj;
            if (baseCard instanceof VideoFollowCard || baseCard instanceof VideoFollowRecommendCard) {
                baseCard.videoCardListener = videoCardListener;
            } else if (baseCard instanceof VideoLastCard) {
                ((VideoLastCard) baseCard).loadState = followState;
            }  else if (baseCard instanceof InsImgCard) {
                ((InsImgCard) baseCard).setSourceType(1);
            } else if (baseCard instanceof InsVideoCard) {
                ((InsVideoCard) baseCard).setSourceType(1);
                ((InsVideoCard) baseCard).downloadWrapper = downloadWrapper;
            } else if (baseCard instanceof FeedReplayCard) {
                ((FeedReplayCard) baseCard).setSourceType(1);
                ((FeedReplayCard) baseCard).downloadWrapper = downloadWrapper;
            } else if (baseCard instanceof FeedTopItemCard) {
                FeedTopItemCard topItemCard = (FeedTopItemCard) baseCard;
                topItemCard.layoutType2 = 1;
                // With followState 0 the top card is flagged as loading. Any other state clears
                // the flag, and the check below then drops its animation.
                topItemCard.flagLoading = followState == 0;
                // drop the running animation once the card is no longer loading
                if (!topItemCard.flagLoading && topItemCard.rotateAnimation != null) {
                    topItemCard.rotateAnimation.cancel();
                    topItemCard.rotateAnimation = null;
                }
            } else if (baseCard instanceof ShortVideoCard) {
                ((ShortVideoCard) baseCard).setSourceType(1);
                ((ShortVideoCard) baseCard).downloadWrapper = downloadWrapper;
            }
            // Listeners and a handler are assigned before bindViewHolder on every bind, so a card
            // always binds with this adapter's current listeners.
            baseCard.setCardListener(cardListener);
            baseCard.pageShowListener = pageShowListener;
            baseCard.handler = HandlerUtils.getHandler(context);
            baseCard.bindViewHolder(holder,position, context, "10");
        }

        if (cardObj != null && cardObj instanceof BaseCard) {
            BaseCard baseCard = (BaseCard) cardObj;
            // The card data is fetched again from the "10" list at the same position, to record
            // what was just shown.
            CardDataBO data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "10").get(position);
            if (data != null) {
                if (baseCard instanceof VideoFollowCard) {
                    // keep each shown video once per card type
                    List<Object> items = itemsByType.get(data.index);
                    if (items == null) {
                        items = new ArrayList<>();
                        itemsByType.put(data.index, items);
                    }

                    // A null or empty video list returns early. The only effect is that an empty
                    // entry for this index may have just been created.
                    if (data.videos == null || data.videos.isEmpty()) {
                        return;
                    }

                    // Each video is compared by vid with those already recorded. For example, with
                    // "x" recorded and videos "x", "y" arriving, only "y" is added. A null video
                    // returns from the whole method, so videos after it are not recorded.
                    for (VideoDataInfo newItem : data.videos) {
                        if (newItem == null) {
                            return;
                        }

                        boolean itemShow = false;
                        for (Object oo : items) {
                            if (oo == null || !(oo instanceof VideoDataInfo)) {
                                continue;
                            }
                            if (TextUtils.equals(((VideoDataInfo)oo).vid, newItem.vid)) {
                                itemShow = true;
                                break;
                            }
                        }

                        if (!itemShow) {
                            items.add(newItem);
                        }
                    }

                } else if (baseCard instanceof InsImgCard) {
                    // Feed-style cards record their single FeedBO through addFeedItem,
                    // deduplicated by feedId.
                    addFeedItem(data);
                } else if (baseCard instanceof InsVideoCard) {
                    addFeedItem(data);
                } else if (baseCard instanceof FeedReplayCard) {
                    addFeedItem(data);
                } else if (baseCard instanceof ShortVideoCard) {
                    addFeedItem(data);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> tmpList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "10");

        // A missing list, or a position past its end, maps to the undefined card type instead of
        // throwing.
        if (tmpList == null || position >= tmpList.size()) {
            return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        }

        // The selected flag is checked before index, so any selected card becomes the last card.
        if (tmpList.get(position).selected) {
            return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
        } else if (tmpList.get(position).index == 1) {//关注／推荐视频
            // Within index 1, type 1 picks the recommended live card; any other type gives the
            // follow video card.
            if (tmpList.get(position).type == 1) { // 推荐直播
                return BaseCard.CardType.CARD_RECOMMEND_LIVE.ordinal();
            }
            return BaseCard.CardType.CARD_VIDEO_FOLLOW.ordinal();
        }
        else if (tmpList.get(position).index == 1003) {
          return BaseCard.CardType.CARD_INS_IMG.ordinal();
        }
        else if (tmpList.get(position).index == 1004) {
            return BaseCard.CardType.CARD_INS_VIDEO.ordinal();
        }
        else if (tmpList.get(position).index == 3) {   //回播视频
            return BaseCard.CardType.CARD_FEED_REPLAY.ordinal();
        }else if (tmpList.get(position).index == 1049) {
            return BaseCard.CardType.CARD_FOLLOW_TITLE_ITEM.ordinal();
        }else if (tmpList.get(position).index == 4) {   //关注-短视频
            return BaseCard.CardType.CARD_FOLLOW_SHORT_VIDEO.ordinal();
        }
        else if (tmpList.get(position).index == 1031) {   //关注-头部
            return BaseCard.CardType.CARD_FOLLOW_HEAD_ITEM.ordinal();
        }
        else if (tmpList.get(position).index == 1047 || tmpList.get(position).index == 1051) {   //搜索-话题流
            return BaseCard.CardType.CARD_SEARCH_TOPIC_FLOW_ITEM.ordinal();
        }
        else if (tmpList.get(position).index == 1048) {
            return BaseCard.CardType.CARD_FOLLOW_TOPIC_VIDEO_ITEM.ordinal();
        }else if (tmpList.get(position).index == 1063){
            return BaseCard.CardType.CARD_FOLLOW_EMPTY_LIVE.ordinal();
        }
        // Any index not matched above gets the undefined card type.
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> tmpList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "10");
        if (tmpList != null) {
            return tmpList.size();
        } else {
            return 0;
        }
    }

    /**
     * Static method. It removes the stored card configs for keys "10" and "59" from the shared
     * manager, which affects every adapter that reads those keys.
     */
    public static void clearData() {
        HomePageDataMgr.getInstance().removeConfig("10");
        HomePageDataMgr.getInstance().removeConfig("59");
    }

    public static List<CardDataBO> getFollowData() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "10");
    }

    @Override
    public final void onDataChanged() {
        // A full refresh, because the adapter keeps no copy of the data to compare against.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        ArrayList<CardDataBO> myVideos = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "10");
        // The id is the CardDataBO's hashCode, so it stays stable only while that hashCode does.
        return myVideos.get(position).hashCode();
    }

    /**
     * Routes a video click to the listener inherited from AbsRecyclerViewAdapter, when one is set.
     * The other two callbacks take no action.
     */
    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public final void onVideoClick(VideoDataInfo item, Bitmap bmp, int position) {
            if (VideoFollowAdapter.this.listener != null) {
                VideoFollowAdapter.this.listener.onVideoSelected(item, bmp, position);
            }
        }

        @Override
        public final void onCardVideoClick(CardDataBO cardDataBO, int pos) {

        }

        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData urlData) {

        }
    };


    /**
     * Records data.data as a FeedBO under data.index unless an item with the same feedId is
     * already there. The list for the index is created first, so it exists even when data.data is
     * null or not a FeedBO.
     */
    private void addFeedItem(CardDataBO data) {
        List<Object> items = itemsByType.get(data.index);
        if (items == null) {
            items = new ArrayList<>();
            itemsByType.put(data.index, items);
        }

        if (data.data == null || !(data.data instanceof FeedBO)) {
            return;
        }

        FeedBO newItem = (FeedBO)data.data;
        for (Object oo : items) {
            if (oo == null || !(oo instanceof FeedBO)) {
                continue;
            }
            if (TextUtils.equals(((FeedBO)oo).feedId, newItem.feedId)) {
                return;
            }
        }

        items.add(newItem);
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup; any other layout manager lays out items
        // on its own.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    ArrayList<CardDataBO> tmpList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "10");
                    // Index-1 cards, the follow videos, take one span and all others take two.
                    // With a two-span grid, follow videos sit side by side and every other card
                    // fills a row.
                    return (tmpList.get(position).index == 1) ? 1 : 2;
                }
            });
        }
    }
}
