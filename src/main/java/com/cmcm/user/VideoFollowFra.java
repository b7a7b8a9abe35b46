/*
 * Fragment that shows the followed-content grid, whose cards live in HomePageDataMgr under config
 * key "10" and whose adapter data is shared and static. Pull-to-refresh, tab changes,
 * RefreshFollowEvent and delayed refreshes all call updateContent, which resets FollowDataManager,
 * queues two request commands and, when results arrive, clears the shared data and routes each
 * card into HomePageDataMgr by its index or type before redrawing. Scrolling near the end calls
 * loadMoreFeeds, which asks downloadWrapper for page feedPageIndex; the results come back to
 * requestHandler as message 101 or 102. Both paths check and set isQuerying, so a new request is
 * not started while one is running. EventBus handlers patch cached feeds in place, and impression,
 * swipe, feed-count and watch data flow to reporters through pendingReport, reportedFeedIds and
 * reportMap.
 */
package com.cmcm.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.dynamic.model.RefreshFollowEvent;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.BaseDataConfig;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.DynamicCommentHelper;
import com.cmcm.kewlplayer.IKewlPlayerCallback;
import com.cmcm.kewlplayer.IKewlPlayerLoadingCallback;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.search.view.SearchSwipeRefreshLayout;
import com.cmcm.shortvideo.presenter.ShortVidReporter;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.adapter.VideoFollowAdapter;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.impl.FollowBatchRequestCommand;
import com.cmcm.user.follow.impl.FollowFeedRequestCommand;
import com.cmcm.user.follow.listener.DataRequestListener;
import com.cmcm.user.follow.manager.FollowDataManager;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.user.topic.util.TopicUtil;
import com.cmcm.view.DetachedImageView;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.view.VisibilityFrameLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.cmcm.homepage.view.card.OnCardListener;

public class VideoFollowFra extends HomeTabBaseFragment {
    /**
     * Stays 0 unless the host activity is a video list activity, where it becomes 6; it is handed
     * to the adapter as cardMode and to the player launch as its last argument.
     */
    private byte coverHeightDp;

    /**
     * Same rule as coverHeightDp: 0 by default, 6 in a video list activity; handed to the adapter
     * as cardStyle and to the player launch.
     */
    private byte coverWidthDp;
    /**
     * Built once per root view; its data is cleared and read through static calls (clearData,
     * getFollowData), so it is shared rather than owned by this instance.
     */
    VideoFollowAdapter adapter;

    private View followTitleView;
    /**
     * Set from followDataManager.hasMore after a full refresh, or from the result of message 101.
     */
    boolean hasNext;

    /**
     * Request guard: set by updateContent and loadMoreFeeds, and cleared in each result path, in
     * onDestroy, and in requestHandler when the message is null or the activity is gone.
     */
    boolean isQuerying;
    /**
     * Passed as the list position to the card swipe and impression reports in reportData.
     */
    int listPosition;
    RecyclerView recyclerView;

    /**
     * Fetches further feed pages into requestHandler, and is passed to the player launch when a
     * video is opened.
     */
    VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
    /**
     * True means the next reportData call sends swipes and impressions; reportData clears it, and
     * successful 101 or 102 results set it again.
     */
    boolean pendingReport = true;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View noVideoContainer;
    private TextView followTipText;
    private ServerFrescoImage starLogo;
    /**
     * Created in onCreate around mainHandler; each updateContent resets its state and reloads it.
     */
    private FollowDataManager followDataManager;


    /**
     * Sends one "kewl_follow_like" event carrying the source id and the content type widened to a
     * short.
     */
    public static void trackLike(int sourceId, byte contentType) {
        BaseTracer baseTracer = new BaseTracerImpl("kewl_follow_like");
        baseTracer.put("source", sourceId);
        baseTracer.putShort("content", (short) contentType).report();
    }

    /**
     * Same shape as trackLike, under the event name "kewl_follow_comment".
     */
    public static void trackComment(int sourceId, byte contentType) {
        BaseTracer baseTracer = new BaseTracerImpl("kewl_follow_comment");
        baseTracer.put("source", sourceId);
        baseTracer.putShort("content", (short) contentType).report();
    }

    /**
     * Stores the page index under "show_position"; onCreate reads it back, and only index 0 shows
     * the follow title.
     */
    public static VideoFollowFra newInstance(int pageIndex) {
        VideoFollowFra vf = new VideoFollowFra();
        Bundle data = new Bundle();
        data.putInt("show_position", pageIndex);
        vf.setArguments(data);
        return vf;
    }

    /**
     * Registering here lets the onEventMainThread overloads receive events until onDestroy
     * unregisters; the data manager must exist before any updateContent call.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle data = getArguments();
        if (data != null) {
            pageIndex = data.getInt("show_position");
        }
        EventBus.getDefault().register(this);
        followDataManager = new FollowDataManager(mainHandler);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree, adapter and listeners are built only on the first call; later calls
        // return the same rootView, so listeners and the adapter registration are not added twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_video_follow_new, null);
            // Example: inside a video list activity both cover values become 6 before the adapter
            // copies them; otherwise the adapter receives 0 and 0.
            if (ApplicationDelegate.getCommonInfo().isVideoListActivity((Context) activity)) {
                coverWidthDp = 6;
                coverHeightDp = 6;
            }
            adapter = new VideoFollowAdapter(activity, downloadWrapper);
            adapter.cardStyle = coverWidthDp;
            adapter.cardMode = coverHeightDp;

            adapter.cardListener = new FeedCardListener(this);
            followTitleView = rootView.findViewById(R.id.follow_title_tv);

            followTitleView.setVisibility(pageIndex == 0 ? View.VISIBLE : View.GONE);

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            // A SearchSwipeRefreshLayout needs its refresh switched on explicitly before the pull
            // gesture can fire.
            if (swipeRefreshLayout instanceof SearchSwipeRefreshLayout) {
                ((SearchSwipeRefreshLayout) swipeRefreshLayout).setRefreshEnable(true);
                swipeRefreshLayout.setEnabled(true);
            }
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateContent();
                }
            });
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            noVideoContainer = rootView.findViewById(R.id.no_video_container);
            followTipText = (TextView) rootView.findViewById(R.id.follow_tip);
            starLogo = (ServerFrescoImage) rootView.findViewById(R.id.star_logo);
            // Registers the adapter for data on key "10"; onDestroy removes the same key and
            // adapter pair, so the two must stay matched.
            VideoListDownloadWrapper.addDataListener("10", adapter);
            adapter.pageShowListener = pageShowListener;
            adapter.listener = videoAdapterListener;
            // Two-column grid with a 1dp item offset; clearing the item animator makes the
            // frequent notifyDataSetChanged calls redraw without item animations.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dpToPx(1f)));
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int findLastVisibleItemPosition;
                    if (!(recyclerView == null || recyclerView.getAdapter() == null)) {
                        // Example: with 20 items, a downward scroll triggers loading once the last
                        // visible position reaches 16, since 16 + 4 is not below 20; upward or
                        // zero scrolls, an empty list or a running query never load. A non-grid
                        // layout manager counts as position 0, so loading then fires only when
                        // there are 4 items or fewer.
                        int itemCount = recyclerView.getAdapter().getItemCount();
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof GridLayoutManager) {
                            findLastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        } else {
                            findLastVisibleItemPosition = 0;
                        }
                        // Load the next feed page when the list is scrolled near its end
                        if (!(isQuerying || itemCount == 0 || dy <= 0 || findLastVisibleItemPosition + 4 < itemCount)) {
                            loadMoreFeeds();
                        }
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Flushes the feed-shown count on every call, even when a query is already running and the
     * method returns at once.
     */
    public final void updateContent() {
        new StringBuilder("VideoFollowFra :: pullToRefresh() isQuerying: ").append(isQuerying);
        flushListReport();

        if (isQuerying) {
            return;
        }
        isQuerying = true;
        // The dialog is dismissed first thing in onDataLoaded, before the activity check, so it
        // never stays up after a result.
        showLoadingDialog();
        DataRequestListener requestListener = new DataRequestListener() {
            @Override
            public void onDataLoaded(ArrayList<CardDataBO> list, boolean hasMore) {
                dismissLoadingDialog();
                // When the activity is gone, only the guard and the spinner are reset; the shared
                // card data is left untouched.
                if (!isActivityAlive()) {
                    isQuerying = false;
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                new StringBuilder("VideoFollowFra :: onDataRequestResult() params: list = [").append(list.size()).append("]");
                if (!isActivityAlive()) {
                    isQuerying = false;
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Clears the shared adapter data and restarts paging at 1, so a refresh replaces
                // the list instead of appending to it.
                VideoFollowAdapter.clearData();
                feedPageIndex = 1;
                ArrayList arrayList = new ArrayList();
                arrayList.addAll(list);
                boolean isFeedAdd = false;
                // Cards are routed by the first matching check: index 1031, then type 1, then the
                // listed index groups. A null card is skipped, and a card matching none of the
                // checks is dropped.
                for (int i = 0; i < arrayList.size(); i++) {
                    CardDataBO cardDataBO = (CardDataBO) arrayList.get(i);
                    if (cardDataBO != null) {
                        // An index-1031 card with non-null data is appended raw to the "10" config
                        // items, creating the config on first use while holding the
                        // homePageConfigs lock.
                        if (cardDataBO.index == 1031) {
                            HomePageDataMgr mgr = HomePageDataMgr.getInstance();
                            if (cardDataBO != null && cardDataBO.data != null && cardDataBO.index == 1031) {
                                synchronized (mgr.homePageConfigs) {
                                    BaseDataConfig config = mgr.homePageConfigs.get("10");
                                    if (config == null) {
                                        config = new BaseDataConfig("10");
                                        mgr.homePageConfigs.put("10", config);
                                    }
                                    ((ArrayList) config.items).add(cardDataBO);
                                }
                            }
                        } else if (cardDataBO.type == 1) {
                            // A type-1 card contributes only its first video through appendVideo;
                            // an empty video list adds nothing, but the "10" config is still
                            // created.
                            HomePageDataMgr mgr = HomePageDataMgr.getInstance();
                            if (cardDataBO != null) {
                                synchronized (mgr.homePageConfigs) {
                                    if ((BaseDataConfig) mgr.homePageConfigs.get("10") == null) {
                                        BaseDataConfig config = new BaseDataConfig("10");
                                        mgr.homePageConfigs.put("10", config);
                                    }
                                    ArrayList<VideoDataInfo> videos = cardDataBO.videos;
                                    if (!videos.isEmpty()) {
                                        VideoDataInfo info = videos.get(0);
                                        mgr.appendVideo(HomePageDataMgr.DataType.HOME_PAGE, "10", info);
                                    }
                                }
                            }
                        } else if (cardDataBO.index == 1003 || cardDataBO.index == 1004 || cardDataBO.index == 3 || cardDataBO.index == 4) {
                            // These indexes go through addCardWithMarker and mark that feed
                            // content arrived, which bumps feedPageIndex after the loop.
                            HomePageDataMgr.getInstance().addCardWithMarker("10", cardDataBO);
                            isFeedAdd = true;
                        } else if (cardDataBO.index == 1047 || cardDataBO.index == 1051) {
                            // Index 1047 and 1051 cards are appended raw like 1031; in addition,
                            // when the card data is present, its joined topic ids are reported if
                            // the joined string is not empty.
                            HomePageDataMgr mgr = HomePageDataMgr.getInstance();
                            if (cardDataBO != null && cardDataBO.data != null && (cardDataBO.index == 1047 || cardDataBO.index == 1051)) {
                                synchronized (mgr.homePageConfigs) {
                                    BaseDataConfig config = mgr.homePageConfigs.get("10");
                                    if (config == null) {
                                        config = new BaseDataConfig("10");
                                        mgr.homePageConfigs.put("10", config);
                                    }
                                    ((ArrayList) config.items).add(cardDataBO);
                                }
                            }
                            if (cardDataBO != null && cardDataBO.data != null) {
                                String joinTopicIds = TopicUtil.joinTopicIds((ArrayList) cardDataBO.data);
                                if (!TextUtils.isEmpty(joinTopicIds)) {
                                    TopicUtil.reportTopicPageAction(2, 201, joinTopicIds, "0", 0, 0, "0");
                                }
                            }
                        } else if (cardDataBO.index == 1048) {
                            HomePageDataMgr.getInstance().addTopicCard("10", cardDataBO);
                        } else if (cardDataBO.index == 1049) {
                            // A FollowData of type "9" removes the end-marker card first, then the
                            // card is still added as a live card.
                            FollowData followData = (FollowData) cardDataBO.data;
                            if (followData != null && followData.type.equals("9")) {
                                HomePageDataMgr.getInstance().removeEndMarkerCard("10");
                            }
                            HomePageDataMgr.getInstance().addLiveCard("10", cardDataBO);
                        } else if (cardDataBO.index == 1063) {
                            // Adds an empty placeholder card of the same type
                            HomePageDataMgr mgr = HomePageDataMgr.getInstance();
                            synchronized (mgr.homePageConfigs) {
                                BaseDataConfig config = mgr.homePageConfigs.get("10");
                                if (config == null) {
                                    config = new BaseDataConfig("10");
                                    mgr.homePageConfigs.put("10", config);
                                }
                                ArrayList configCards = (ArrayList) config.items;
                                // Only the index is set on the placeholder; its data stays unset,
                                // so the 1031 and 1047 data checks do not apply to it.
                                CardDataBO recCard = new CardDataBO();
                                recCard.index = 1063;
                                configCards.add(recCard);
                            }
                        }
                    }
                }
                // After routing, if the final stored card is index 1049 with FollowData type "9",
                // the end marker is removed once more.
                ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "10");
                if (cards != null && !cards.isEmpty()) {
                    CardDataBO lastCard = cards.get(cards.size() - 1);
                    if (lastCard.index == 1049) {
                        FollowData lastFollowData = (FollowData) lastCard.data;
                        if (lastFollowData != null && lastFollowData.type.equals("9")) {
                            HomePageDataMgr.getInstance().removeEndMarkerCard("10");
                        }
                    }
                }
                // Example: paging was reset to 1 above, so it becomes 2 when any feed card arrived
                // and the next scroll loads page 2; with no feed cards the next scroll asks for
                // page 1 again.
                if (isFeedAdd) {
                    feedPageIndex++;
                }
                isQuerying = false;
                swipeRefreshLayout.setRefreshing(false);
                // hasNext comes from the manager, not from the callback's hasMore argument; when
                // true, the "10" config version goes up by one, for example from 3 to 4.
                hasNext = followDataManager.hasMore;
                if (hasNext) {
                    int configVersion = HomePageDataMgr.getInstance().getConfigVersion("10");
                    int nextVersion = configVersion + 1;
                    HomePageDataMgr.getInstance().setConfigVersion("10", nextVersion);
                }
                new StringBuilder("VideoFollowFra :: onDataRequestResult() params: isFeedAdd = [").append(isFeedAdd).append("] isLiveHasNext = [").append(hasNext).append("]");
                adapter.followState = 1;
                adapter.notifyDataSetChanged();
                // Empty state: the blank-page image is loaded with 3 retries and the empty tip
                // shown; any content hides it again.
                if (adapter.getItemCount() == 0) {
                    starLogo.loadWithRetry("blankpages_follow_img.webp", 3);
                    followTipText.setText(getResources().getString(R.string.home_follow_empty_tip));
                    noVideoContainer.setVisibility(View.VISIBLE);
                } else {
                    noVideoContainer.setVisibility(View.GONE);
                }
                // When the callback reports more data and the preload helper has expired, another
                // refresh is posted, which runs this whole method again.
                if (hasMore) {
                    if (HomePageDataMgr.getInstance().getPreloadDataHelper().isExpired()) {
                        refreshDelayed();
                    }
                }
            }
        };
        // The callback and listener are set and all counters, commands, maps and cards cleared
        // before loadAll, so results from an earlier refresh cannot mix into this one; the comment
        // cache is cleared for the same reason.
        followDataManager.callback = dataRequestCallback;
        followDataManager.listener = requestListener;
        followDataManager.dataChanged = false;
        followDataManager.pendingCount = 0;
        followDataManager.commands.clear();
        followDataManager.dataMap.clear();
        followDataManager.cardList.clear();
        DynamicCommentHelper.clearCache();
        // loadAll runs the commands last-added first: feed, then batch.
        followDataManager.commands.add(new FollowBatchRequestCommand());
        followDataManager.commands.add(new FollowFeedRequestCommand());
        followDataManager.loadAll();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void reportData(PostALGDataUtil postALGDataUtil) {
        if (pendingReport) {
            if (!(recyclerView == null || adapter == null)) {
                HomePageDataMgr.DataType dataType = HomePageDataMgr.DataType.HOME_PAGE;
                postALGDataUtil.addCardSwipes("10", listPosition, recyclerView, VideoFollowAdapter.getFollowData(), 2, (byte) 0, "VideoFollowFra_小师傅");
            }
        }
        if (pendingReport && recyclerView != null && adapter != null) {
            postALGDataUtil.addCardImpressions(listPosition, recyclerView, VideoFollowAdapter.getFollowData(), "VideoFollowFra_直播和动态");
            pendingReport = false;
        }
    }

    @Override
    public final void refresh() {
        // Only sets the page key; the actual reload goes through updateContent.
        pageKey = "VideoFollowFra";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Watch data is sent with source "follow" and cleared only when both the key string and
        // the value string are non-empty; otherwise the map is kept for the next stop.
        ShortVidReporter.ReportParams params = ShortVidReporter.toReportParams(reportMap);
        if (params != null && !TextUtils.isEmpty(params.keys) && !TextUtils.isEmpty(params.values)) {
            ShortVidReporter.reportWatch(params.keys, params.values, "follow");
            reportMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The shared adapter data is cleared only when hasSavedState is false, so a saved state
        // keeps its cards.
        if (adapter != null && !hasSavedState) {
            VideoFollowAdapter.clearData();
            adapter.notifyDataSetChanged();
        }
        isQuerying = false;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Drops queued 101 and 102 results so they are not handled after destruction; then the
        // adapter leaves key "10" and the pending feed count is flushed.
        requestHandler.removeCallbacksAndMessages(null);
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("10", adapter);
        }
        DynamicCommentHelper.clearCache();
        flushListReport();
    }

    /**
     * Reports how many distinct feed ids were recorded since the last flush, then starts over; for
     * example 5 recorded feeds give count1 = 5. Called at the start of every updateContent and in
     * onDestroy.
     */
    private void flushListReport() {
        BaseTracer baseTracer = new BaseTracerImpl("kewl_moments_list");
        baseTracer.put("count1", reportedFeedIds.size());
        baseTracer.report();
        reportedFeedIds.clear();
    }

    /**
     * Ignored when the activity is missing, finishing or destroyed, when the event is disabled, or
     * when a refresh is already showing; otherwise it shows the spinner and reloads.
     */
    public void onEventMainThread(RefreshFollowEvent refreshFollowEvent) {
        if (!(getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())) {
            if (refreshFollowEvent != null && refreshFollowEvent.enabled && swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
                updateContent();
            }
        }
    }

    /**
     * Finds the cached "10" card whose FeedBO has the same feed id, copies sort time, expiry and
     * liked state, adjusts comments and likes, then redraws and returns after the first match.
     * With no adapter the loop goes on to later matching cards.
     */
    public void onEventMainThread(FeedBO feedBO) {
        if (!(getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || feedBO == null)) {
            ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "10");
            if (cards != null && !cards.isEmpty()) {
                for (int i = 0; i < cards.size(); i++) {
                    CardDataBO cardDataBO = cards.get(i);
                    if (cardDataBO != null && cardDataBO.data != null && (cardDataBO.data instanceof FeedBO)) {
                        FeedBO cachedFeed = (FeedBO) cardDataBO.data;
                        if (TextUtils.equals(cachedFeed.feedId, feedBO.feedId)) {
                            cachedFeed.sortTime = feedBO.sortTime;
                            cachedFeed.expireTime = feedBO.expireTime;
                            cachedFeed.liked = feedBO.liked;
                            List<CommentBO> comments = cachedFeed.comments;
                            List<CommentBO> newComments = feedBO.comments;
                            // A followed event inserts the first new comment at the front;
                            // otherwise the cached comment whose author name equals that comment's
                            // author is removed, the last such match winning.
                            if (!(newComments == null || newComments.size() <= 0)) {
                                if (feedBO.followed) {
                                    comments.add(0, newComments.get(0));
                                } else {
                                    List<CommentBO> currentComments = cachedFeed.comments;
                                    CommentBO removedComment = newComments.get(0);
                                    CommentBO match = null;
                                    for (CommentBO commentBO : currentComments) {
                                        if (commentBO.authorName.equals(removedComment.authorName)) {
                                            match = commentBO;
                                        }
                                    }
                                    if (match != null) {
                                        currentComments.remove(match);
                                    }
                                    cachedFeed.comments = currentComments;
                                }
                                // Keeps at most 2 comments by deleting from the end; for example 3
                                // cached plus 1 inserted gives 4, and indexes 3 and 2 are removed.
                                if (comments.size() > 2) {
                                    for (int size = comments.size() - 1; size >= 2; size--) {
                                        comments.remove(size);
                                    }
                                }
                            }
                            List<LikeBO> likes = cachedFeed.likes;
                            // A like is prepended for the current account only if no like with the
                            // current user id exists and an account is present; an unlike removes
                            // every like with that id, walking backwards so removals do not shift
                            // unvisited entries.
                            if (feedBO.liked) {
                                boolean alreadyLiked = false;
                                LikeBO likeBO = new LikeBO();
                                for (int j = 0; j < likes.size(); j++) {
                                    if (likes.get(j).uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                                        alreadyLiked = true;
                                    }
                                }
                                AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
                                if (!alreadyLiked && accountInfo != null) {
                                    likeBO.uid = accountInfo.userId;
                                    likeBO.verified = accountInfo.isVerified;
                                    likeBO.face = accountInfo.face;
                                    likes.add(0, likeBO);
                                }
                            } else {
                                for (int j = likes.size() - 1; j >= 0; j--) {
                                    if (likes.get(j).uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                                        likes.remove(j);
                                    }
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onTabVisibilityChanged(boolean isVisibleToUser) {
        if (recyclerView != null && swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.scrollToPosition(0);
                swipeRefreshLayout.setRefreshing(true);
            }
            updateContent();
        }
    }

    private KewlPlayerVideoHolder videoHolder = null;

    /**
     * One player view is shared by all cards: it is created on the first call, and on later calls
     * it is released if playing and taken out of its previous parent. That parent is cast to
     * VisibilityFrameLayout, whose cover image is shown again and whose spinner is hidden.
     */
    public final void playVideoInto(final ViewGroup into, final DetachedImageView image, final ProgressBar progressBar, String videoPath) {
        if (videoHolder == null) {
            videoHolder = new KewlPlayerVideoHolder(getActivity(), null, false);
        } else {
            if (videoHolder.isPlaying()) {
                videoHolder.release();
            }
            if (videoHolder.getParent() != null) {
                DetachedImageView oldImage = ((VisibilityFrameLayout) videoHolder.getParent()).detachedImageView;
                if (!(oldImage == null || videoHolder.isPlaying())) {
                    oldImage.setVisibility(View.VISIBLE);
                }
                ProgressBar oldProgressBar = ((VisibilityFrameLayout) videoHolder.getParent()).progressBar;
                if (oldProgressBar != null) {
                    oldProgressBar.setVisibility(View.GONE);
                }
                ((ViewGroup) videoHolder.getParent()).removeView(videoHolder);
            }
        }

        // The new cover hides and the spinner shows until onPrepared hides the spinner.
        if (image != null) {
            image.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // A non-empty path is loaded muted; an empty path leaves the previous path in the holder.
        if (!TextUtils.isEmpty(videoPath)) {
            videoHolder.setVideoPath(videoPath);
            videoHolder.setVolume(0f, 0f);
        }

        videoHolder.setParentView(into);
        videoHolder.setLoadingCallback(new IKewlPlayerLoadingCallback() {
            @Override
            public final void onLoadingChanged(boolean loading) {
            }
        });
        videoHolder.setCallback(new IKewlPlayerCallback() {
            @Override
            public final void onPrepared() {
                // The view changes are posted through mainHandler so they run on that handler's
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (image != null) {
                            image.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public final void onError(int what, int extra) {
            }

            @Override
            public final void onCompletion() {
                // Restarting on completion makes the preview loop.
                videoHolder.start();
            }

            @Override
            public final void onVideoSizeChanged2(int width, int height) {
            }

            @Override
            public final void onBytesProgress(long current, long total) {
                new StringBuilder().append(current);
            }
        });
    }

    /**
     * Posting onto the refresh view's queue runs the spinner and updateContent after current work;
     * loadData and an expired preload both use it.
     */
    private void refreshDelayed() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public final void run() {
                swipeRefreshLayout.setRefreshing(true);
                updateContent();
            }
        });
    }

    /**
     * Receives loadFeedPage results. Codes 101 and 102 both clear the guard, stop the spinner, set
     * followState 1 and redraw before reading the result; a null message or dead activity only
     * clears the guard, and other codes leave it unchanged.
     */
    Handler requestHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (message != null && isActivityAlive()) {
                switch (message.what) {
                    case 101:
                        isQuerying = false;
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.followState = 1;
                        adapter.notifyDataSetChanged();
                        if (message != null && message.obj != null) {
                            VideoListDownloadWrapper.MsgResultInfo msgResultInfo = (VideoListDownloadWrapper.MsgResultInfo) message.obj;
                            // Result code 1 with data updates hasNext and schedules a report;
                            // otherwise, when the result is a refresh and the user is logged in, a
                            // network error toast is shown.
                            if (msgResultInfo.resultCode == 1 && msgResultInfo.data != null) {
                                hasNext = msgResultInfo.hasMore;
                                new StringBuilder("VideoFollowFra :: parseVideoReq() params: isLiveHasNext = [").append(hasNext).append("]");
                                pendingReport = true;
                                scheduleReport(true);
                                return;
                            } else if (msgResultInfo.refresh && AccountManager.getInstance().isLoggedIn()) {
                                NetworkToastHelper.getInstance().showNetworkErrorToast();
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    case 102:
                        isQuerying = false;
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.followState = 1;
                        adapter.notifyDataSetChanged();
                        if (message != null && message.obj != null) {
                            VideoListDownloadWrapper.MsgResultInfo feedResultInfo = (VideoListDownloadWrapper.MsgResultInfo) message.obj;
                            // A success that has data moves paging on, for example from 2 to 3,
                            // and schedules a report; a success without data keeps the page, so
                            // the next scroll asks for it again.
                            if (feedResultInfo.data != null && feedResultInfo.resultCode == 1) {
                                if (feedResultInfo.hasData) {
                                    feedPageIndex++;
                                    pendingReport = true;
                                    scheduleReport(true);
                                }
                                new StringBuilder("VideoFollowFra :: parseFeedReq() params: mFeedPageIndex = [").append(feedPageIndex).append("] mHasData = [").append(feedResultInfo.hasData).append("]");
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
            isQuerying = false;
        }
    };

    /**
     * Next page for loadMoreFeeds: reset to 1 by each refresh, raised once if that refresh brought
     * feed cards, and raised after each 102 result with data.
     */
    int feedPageIndex = 1;
    /**
     * Distinct feed ids recorded since the last flush; only their count is reported.
     */
    List<String> reportedFeedIds = new ArrayList();

    /**
     * Adds only FeedBO cards with a non-empty id, skipping ids already present; reached through
     * FeedCardListener's click type 1.
     */
    final void recordFeedShown(CardDataBO card) {
        if (card != null && card.data != null && card.data instanceof FeedBO) {
            FeedBO feed = (FeedBO) card.data;
            if (!TextUtils.isEmpty(feed.feedId) && !reportedFeedIds.contains(feed.feedId)) {
                reportedFeedIds.add(feed.feedId);
            }
        }
    }

    /**
     * Sets the guard before requesting, and requestHandler clears it when message 101 or 102
     * arrives.
     */
    private void loadMoreFeeds() {
        if (!isQuerying) {
            isQuerying = true;
            downloadWrapper.loadFeedPage(requestHandler, feedPageIndex);
        }
    }


    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override
    public final void refreshAdapterData() {
        // Sets followState without a redraw; the next notifyDataSetChanged shows it.
        if (adapter != null) {
            adapter.followState = 1;
        }
    }

    @Override
    public final void loadData() {
        refreshDelayed();
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Watch data that onStop converts, sends and clears.
     */
    HashMap<String, Integer> reportMap = new HashMap<>();

    @Override
    public final boolean shouldDelayStartup() {
        return true;
    }

    @Override
    public final String getStartupName() {
        return "home_follow";
    }

    /**
     * The player launches only when videoSource is non-empty, passing downloadWrapper, 10 and both
     * cover values; a swipe is then recorded with a guest flag of 7 when a guest name is present,
     * else 0.
     */
    private AbsRecyclerViewAdapter.VideoAdapterListener videoAdapterListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override
        public final void onVideoSelected(VideoDataInfo videoDataInfo, Bitmap bitmap, int i) {
            if (!TextUtils.isEmpty(videoDataInfo.videoSource)) {
                CMVideoPlayerFragment.launch(activity, null, videoDataInfo, downloadWrapper, bitmap, 10, null, -1, null, null, coverWidthDp, coverHeightDp);
            }
            if (videoDataInfo != null) {
                byte guestFlag = 0;
                if (!TextUtils.isEmpty(videoDataInfo.guestUname)) {
                    guestFlag = 7;
                }
                dataUtil.addSwipeData("VideoFollowFra", 2, videoDataInfo.vid, videoDataInfo.userId, PostALGDataUtil.computeCardPosition("10", i), (byte) 4, PostALGDataUtil.getV(videoDataInfo), PostALGDataUtil.getC(videoDataInfo), guestFlag, (byte) 2);
            }
        }
    };

    /**
     * Card listener for the follow feed: card action 14 redraws the list, and only click type 1 (the
     * bind report of a follow-page card) records the feed as shown.
     */
    static final class FeedCardListener implements OnCardListener {
        /**
         * The owning fragment, whose adapter and shared feed-id list this listener updates.
         */
        final VideoFollowFra fragment;

        FeedCardListener(VideoFollowFra fra) {
            this.fragment = fra;
        }

        @Override
        public final void onCardAction(byte b, Object obj) {
            if (b == (byte) 14) {
                this.fragment.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public final void onCardClick(int i, CardDataBO cardDataBO) {
            if (i == 1) {
                this.fragment.recordFeedShown(cardDataBO);
            }
        }
    }

    /**
     * Forwards a pull-to-refresh to updateContent, the same path as the listener set in
     * onCreateView.
     */
    static final class FeedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final VideoFollowFra fragment;

        /**
         * Keeps the fragment so onRefresh can reach its updateContent.
         */
        FeedRefreshListener(VideoFollowFra fra) {
            this.fragment = fra;
        }

        @Override
        public final void onRefresh() {
            this.fragment.updateContent();
        }
    }
}
