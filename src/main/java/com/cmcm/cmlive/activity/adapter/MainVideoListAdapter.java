/*
 * Feeds the home-page card list from the HomePageDataMgr singleton into a RecyclerView, reading
 * the HOME_PAGE cards under key "1" afresh on every count, type, id and span lookup instead of
 * keeping a copy. getItemViewType turns each card's selected flag and index into a CardType
 * ordinal, and onCreateViewHolder turns that ordinal back into a card from CardFactory.
 * onBindViewHolder recovers the card from the item view's tag, hands it the listeners and settings
 * for its subtype, and lets it bind. Video clicks go to the adapter's listener, and image-load
 * times for ranks 1 to 3 are reported once each.
 */
package com.cmcm.cmlive.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BannerCard;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.BaseCard.CardType;
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.GameBannerCard;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.VideoFeatureCard;
import com.cmcm.homepage.view.card.VideoFeatureOperationCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.livesdk.R;
import com.cmcm.user.GameBannerScrollCallback;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.widget.banner.RecyclerViewBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainVideoListAdapter extends AbsRecyclerViewAdapter implements View.OnClickListener, HomePageDataMgr.DataChanged {

    @Override
    public void onClick(View view) {

    }

    private RecyclerViewBanner.BannerShowListener mBannerShowListener;

    /**
     * Both helpers read from the shared data manager under CARD_KEY; the home-page list is the one
     * every lookup in this adapter uses.
     */
    public static List<CardDataBO> getHomePageCards() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, CARD_KEY);
    }
    public static List<CardDataBO> getLiveRoomCards() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.LIVE_ROOM, CARD_KEY);
    }

    private static final String CARD_KEY = "1";
    private Context context;
    /**
     * Copied into each VideoLastCard's loadState on every bind, so a change shows only after the
     * next bind or notify.
     */
    public int viewStyle = 0;
    public HomePageDataMgr dataMgr = null;
    /**
     * Ranks whose load time is still to be reported: true means pending, false means done, and a
     * rank absent from the map is never reported.
     */
    private Map<Integer, Boolean> reportedRanks = null;
    private OnCardListener cardListener;
    public VideoListDownloadWrapper downloadWrapper;
    public GameBannerScrollCallback gameBannerCallback;
    public VideoFeatureOperationCard.OnOperationClick operationClickListener;
    public MainVideoListAdapter(Context context) {
        this.context = context;
        // Seeds ranks 1, 2 and 3 as pending, so those are the only load times ever reported.
        if (reportedRanks == null) {
            reportedRanks = new HashMap<>();
            reportedRanks.put(1, true);
            reportedRanks.put(2, true);
            reportedRanks.put(3, true);
        }
        if (dataMgr == null) {
            dataMgr = HomePageDataMgr.getInstance();
        }

        // Stable ids depend on getItemId giving the same value for the same card across refreshes;
        // here that value is the card object's hashCode.
        setHasStableIds(true);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager)layoutManager;
            // Cards with index 1, 1061 or 1069 take one span, while every other card and any
            // position outside the list take two. The selected flag is ignored here, so a selected
            // index-1 card still takes one span even though getItemViewType shows it as
            // CARD_VIDEO_LAST.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    List<CardDataBO> cards= getHomePageCards();
                    if (cards != null && position >=0 && position < cards.size()) {
                        CardDataBO data = cards.get(position);
                        boolean isSpanOne = (data.index == 1 || data.index == 1061 || data.index == 1069);
                        return isSpanOne?1:2;
                    } else {
                        return 2;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The int is the view type from getItemViewType, a CardType ordinal rather than a
        // position, so values()[ordinal] recovers the enum.
        CardType cardType = CardType.values()[position];
        BaseCard card = CardFactory.getCard(cardType);
        return card.createViewHolder(viewGroup, context, CARD_KEY);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        // Holders whose item view carries no BaseCard under R.id.card_id are left unbound.
        Object cardObj = holder.itemView.getTag(R.id.card_id);
        if (cardObj == null || !(cardObj instanceof BaseCard)) {
            return;
        }
        BaseCard card = (BaseCard)cardObj;
        // Each listener or setting goes only to the card subtype that uses it, and the first
        // matching branch wins.
        if (card instanceof VideoFeatureCard) {
            ((VideoFeatureCard) card).videoCardListener = videoCardListener;
        } else if (card instanceof VideoLastCard) {
            ((VideoLastCard)card).loadState = viewStyle;
        } else if (card instanceof BannerCard) {
            ((BannerCard) card).bannerShowListener = mBannerShowListener;
        } else if (card instanceof VideoFeatureOperationCard) {
            ((VideoFeatureOperationCard)card).operationClickListener = operationClickListener;
        } else if (card instanceof GameBannerCard) {
            GameBannerCard gameBannerCard = (GameBannerCard)card;
            gameBannerCard.mDownloadWrapper = downloadWrapper;
            gameBannerCard.mCallback = gameBannerCallback;
            card.setLayoutTypes((byte) 110, (byte) 110);
        }
        // Shared listeners, the page-show listener and the handler are set before bindViewHolder
        // so the card sees them while binding.
        card.pageShowListener = pageShowListener;
        card.setCardListener(cardListener);
        card.handler = HandlerUtils.getHandler(context);
        card.bindViewHolder(holder, position, context, CARD_KEY);
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, CARD_KEY);
        // Order matters: a selected card becomes CARD_VIDEO_LAST whatever its index, so a selected
        // index-1 card is not shown as a feature card. Indexes 1020 and 1062 share the banner
        // card, and unknown indexes or positions past the list fall back to
        // CARD_UNDEFINED_TYPE_CARD.
        if (list != null && position < list.size()) {
            CardDataBO data = list.get(position);
            if (data.selected) {
                return CardType.CARD_VIDEO_LAST.ordinal(); // enter last card view
            } else if (data.index == 1) {
                return CardType.CARD_VIDEO_FEATURE.ordinal(); // enter feature card view
            } else if (data.index == 1020 || data.index == 1062) {
                return CardType.CARD_BANNER_ITEM.ordinal();
            } else if (data.index == 1061) {
                return CardType.CARD_FEATURE_OPERATION.ordinal();
            } else if (data.index == 1069) {
                return CardType.CARD_FEATURE_GAME_BANNER.ordinal();
            }
        }
        return CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, CARD_KEY);
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Reads the list without a null check, so it relies on being called only for positions
        // within the count getItemCount reported.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, CARD_KEY)
                .get(position).hashCode();
    }

    @Override
    public final void onDataChanged() {
        // Any change reported by the data manager rebinds the whole list; stable ids let
        // RecyclerView match existing holders to their cards.
        notifyDataSetChanged();
    }


    // Reports the load time of each of the first ranks only once
    private void onUrlDataReady(ListAnimImageView.UrlData data) {
        // Example: the first rank-2 event reports the current time minus its startTime as length
        // and flips rank 2 to false, so a later rank-2 event is ignored. A rank-4 event finds no
        // entry and is never reported.
        Boolean value = reportedRanks.get(data.kind);
        if (value != null && value) {
            reportedRanks.put(data.kind, false);
            long timeLength = System.currentTimeMillis() - data.startTime;

            BaseTracer tracer = new BaseTracerImpl("kewl_home_time").set("length", timeLength);
            tracer.set("rank", data.kind);
            tracer.report();
        }
    }

    /**
     * Passes a video click on only when the adapter's listener is set. Card-level clicks are
     * ignored, and image-ready events go to the once-per-rank timing report.
     */
    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public void onVideoClick(VideoDataInfo videoData, Bitmap coverBitmap, int startY) {
            if (listener != null) {
                listener.onVideoSelected(videoData, coverBitmap, startY);
            }
        }

        @Override
        public void onCardVideoClick(CardDataBO data, int startY) {

        }

        @Override
        public void onUrlDataReady(ListAnimImageView.UrlData data) {
            MainVideoListAdapter.this.onUrlDataReady(data);
        }
    };
}
