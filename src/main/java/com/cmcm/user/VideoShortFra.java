/*
 * Shows a two-column staggered grid of short-video feed cards and keeps it in step with a
 * background short-video upload. Requests go out through a VideoListDownloadWrapper, and results
 * come back as message 101 on handler8 or through handleMessage2; both lead into handleLoadResult.
 * Upload events from ShortVideoGenerateManager reach taskListener and genFileListener, which turn
 * them into an uploadStatus value that is copied into adapter.displayMode and sent as
 * partial-update payloads to the first short-video card. Seen feeds and time on screen go out as
 * BaseTracer events when visibility changes, on stop and on destroy. Listeners are added in
 * onCreate and onViewCreated and removed in onDestroy and onDestroyView, and a static instance
 * count decides when the shared data for key "22" is cleared.
 */
package com.cmcm.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.ShortVideoReporter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.VideoShortCard;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.ShortVideoGenerateManager;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.adapter.VideoShortAdapter;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.user.message.QueryChannelBannerMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds its views at most once per rootView and reuses the inherited activity, rootView,
 * userVisible, selected, hasCreated and hasSavedState fields of HomeTabBaseFragment.
 */
public class VideoShortFra extends HomeTabBaseFragment {
    /**
     * Live instance count, raised in onCreate and lowered in onDestroy; the shared "22" data is
     * cleared only when it drops to zero.
     */
    private static int sInstanceCount;
    private SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    VideoShortAdapter adapter;

    StaggeredGridLayoutManager layoutManager;
    /**
     * Created with the fragment, so it exists before any view; its data-listener registry is
     * reached through static calls keyed by "22".
     */
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
    /**
     * Built in onCreate, so loadData must not run before onCreate; its queued messages are dropped
     * in onDestroy.
     */
    private Handler handler8;

    private TextView newVideoHint;

    /**
     * Counts requests that were actually sent; while it equals 1, the result is reported as load
     * type 3.
     */
    private int loadCount;
    private long loadStartTime;

    /**
     * Upload bookkeeping: uploading is set by onCurrentTaskChanged and cleared by onUploadSuccess,
     * and pendingPaths carries the bitmap paths from the first callback to the second, where they
     * are moved onto the uploaded feed.
     */
    private boolean shouldSaveFeed;
    private boolean uploading;
    private List<String> pendingPaths;
    boolean isBannerLoaded;

    /**
     * Shared by all instances and reset to 0 after every stay-time report.
     */
    public static int likeCount;

    /**
     * Sent as "videoid" in the scroll-to-top report; a non-empty value gives vtype 1, an empty one
     * gives 2.
     */
    String videoId;
    int exposurePos;

    /**
     * Guards loadData so only one request is in flight; handleLoadResult clears it once a result
     * object arrives.
     */
    boolean isLoading = false;
    boolean hasMore = false;
    /**
     * Written by genFileListener; while true and no upload is running, a successful refresh result
     * drops the first short video from the shared data.
     */
    private boolean genVideoSuccess = true;

    /**
     * One of 1, 2, 4, 8 or 16, mirrored into adapter.displayMode by most upload callbacks.
     */
    private int uploadStatus;
    /**
     * Set by onCreateView after it derives uploadStatus from the current task, so the next
     * onCurrentTaskChanged keeps that value instead of resetting it to 1; that callback then
     * clears the flag.
     */
    private boolean uploadFlagSet;

    /**
     * Start of the stay-time window: set on resume and on each hidden-to-visible change; stopTime
     * is stamped in reportStayTime.
     */
    private long resumeTime;
    private long stopTime;
    /**
     * Set by markScrollToTopStop and read and reset in onStop, which then also sends the action-2
     * scroll-to-top event.
     */
    boolean pendingRefresh;

    /**
     * Static, so a push-opened instance can set it in onStart and a video-list-activity instance
     * can consume it on its own next start.
     */
    private static boolean sNeedRefreshOnStart;

    /**
     * Static accessor for code outside the class; always returns true.
     */
    static boolean markScrollToTopStop(VideoShortFra fra) {
        fra.pendingRefresh = true;
        return true;
    }

    /**
     * Clears isBannerLoaded so the next reload from a push-opened screen sends the banner query
     * again; always returns false.
     */
    static boolean markBannerUnloaded(VideoShortFra fra) {
        fra.isBannerLoaded = false;
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstanceCount++;
        EventBus.getDefault().register(this);
        handler8 = new SafeHandler(activity) {
            @Override
            public void handle(Message msg) {
                // Only message 101 is handled; other codes are ignored.
                if (msg.what == 101) {
                    handleLoadResult(msg);
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShortVideoGenerateManager manager = ShortVideoGenerateManager.getInstance();
        ShortVideoGenerateManager.OnShortVideoTaskListener listener = this.taskListener;
        // Added straight to the manager's list; onDestroyView removes it, so each view lifecycle
        // adds and removes it once.
        manager.taskListeners.add(listener);
        if (manager.currentTask != null && listener != null) {
            // This runs before the state checks, so a started task in state 8 gets
            // onCurrentTaskChanged twice: here and again below.
            if (manager.currentTask.isUploadStarted()) {
                listener.onCurrentTaskChanged(manager.currentTask);
            }
            // States 0 and 5 replay as an error; state 8 replays changed, done and success in that
            // order, and onUploadSuccess takes the pendingPaths that onCurrentTaskChanged just
            // set.
            if (manager.currentTask.getState() == 5 || manager.currentTask.getState() == 0) {
                listener.onUploadError();
            } else if (manager.currentTask.getState() == 8) {
                listener.onCurrentTaskChanged(manager.currentTask);
                listener.onTaskDone();
                listener.onUploadSuccess(manager.currentTask.feed);
            }
        }
        ShortVideoGenerateManager.getInstance().addOnGenFileListener(genFileListener);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_video_short, container, false);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            // Only the MySwipeRefreshLayout subclass gets the extra refresh enabling; a plain
            // SwipeRefreshLayout stays as inflated.
            if (refreshLayout instanceof MySwipeRefreshLayout) {
                ((MySwipeRefreshLayout) refreshLayout).setEnabled(true);
                ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
            }
            refreshLayout.setOnRefreshListener(new VideoShortFraRefreshListener(this));
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            adapter = new VideoShortAdapter(activity, downloadWrapper);
            adapter.pageShowListener = pageShowListener;
            ShortVideoGenerateManager manager = ShortVideoGenerateManager.getInstance();
            // Starts the adapter at the current task's progress, or 0 when no task exists.
            adapter.selectedPosition = manager.currentTask != null ? manager.currentTask.progress : 0;
            // Card style: a push-opened screen uses the intent's start page with source 12, a
            // video-list activity uses 5 and 5, and any other host takes both bytes from intent
            // extras, with 0 when an extra is absent.
            if (isOpenedFromPush()) {
                adapter.setCardStyle(
                        activity.getIntent().getByteExtra("lm_view_start_page", (byte) 0),
                        (byte) 12);
            } else if (updateContent()) {
                adapter.setCardStyle((byte) 5, (byte) 5);
            } else {
                adapter.setCardStyle(
                        activity.getIntent().getByteExtra("lm_view_start_page", (byte) 0),
                        activity.getIntent().getByteExtra("lm_view_start_source", (byte) 0));
            }

            // Maps the task state to uploadStatus: 0 or 5 gives 16, 6 gives 2, 7 gives 4 and 8
            // gives 8. Any other state, or -1 when there is no task, gives 1; for example, state 6
            // shows progress mode 2.
            int status = -1;
            ShortVideoGenerateManager manager1 = ShortVideoGenerateManager.getInstance();
            if (manager1.currentTask != null) {
                status = manager1.currentTask.getState();
            }
            uploadStatus = 1;
            if (status == 0 || status == 5) {
                uploadStatus = 16;
            } else if (status == 6) {
                uploadStatus = 2;
            } else if (status == 7) {
                uploadStatus = 4;
            } else if (status == 8) {
                uploadStatus = 8;
            }
            new StringBuilder("initView uploadStatus ").append(uploadStatus);
            // Keeps the value just computed from being overwritten to 1 by the next
            // onCurrentTaskChanged.
            uploadFlagSet = true;
            adapter.displayMode = uploadStatus;
            adapter.listener = new VideoShortFraVideoSelectListener(this);
            adapter.cardListener = new VideoShortFraCardListener(this);
            // Registers the adapter in the static listener list under "22"; onDestroy removes it
            // and checks whether any listener is left.
            VideoListDownloadWrapper.addDataListener("22", adapter);
            // Two vertical columns. GAP_HANDLING_NONE stops the layout manager from moving items
            // to fill column gaps, and the null item animator disables change animations for the
            // frequent whole-range notifications.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);

            // A push-opened screen loads at once instead of waiting for a tab change.
            if (isOpenedFromPush()) {
                autoRefresh();
            }

            recyclerView.addOnScrollListener(new VideoShortFraScrollListener(this));

            newVideoHint = (TextView) rootView.findViewById(R.id.video_new_on_result);
        }
        return rootView;
    }
    /**
     * True when the hosting activity is the one common info identifies as the video list activity.
     */
    private boolean updateContent() {
        return ApplicationDelegate.getCommonInfo().isVideoListActivity((Context) activity);
    }
    /**
     * True when the hosting activity is the one common info identifies as the short-video
     * activity.
     */
    private boolean isOpenedFromPush() {
        return ApplicationDelegate.getCommonInfo().isVideoShortActivity((Context) activity);
    }

    /**
     * Sends a first-page request unless one is already running. It then reports seen feeds not yet
     * reported and empties the seen map, locking on that map.
     */
    final void reload() {
        beginStartup();
        if (!isLoading) {
            hasMore = false;
            // Sets the config version for "22" to 1 and reads it back, so the request uses
            // whatever getConfigVersion returns right after the reset.
            HomePageDataMgr.getInstance().setConfigVersion("22", 1);
            loadData(true, HomePageDataMgr.getInstance().getConfigVersion("22"));
            reportVisibleItems();
            if (adapter != null) {
                synchronized (adapter.seenFeeds) {
                    adapter.seenFeeds.clear();
                }
            }
        }

        // Runs even while a load is in flight; the banner query is sent only from a push-opened
        // screen whose banner is not marked as loaded.
        if (isOpenedFromPush() && !isBannerLoaded) {
            QueryChannelBannerMessage message = new QueryChannelBannerMessage(1, new VideoShortFraBannerCallback(this));
            HttpManager.getInstance();
            HttpManager.send(message);
        }
    }

    /**
     * Returns at once while a request is running; otherwise counts the request and stamps
     * loadStartTime, which handleLoadResult uses for the reported length.
     */
    public final void loadData(boolean refresh, int page) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        loadCount++;
        loadStartTime = System.currentTimeMillis();
        downloadWrapper.loadShortVideos(handler8, refresh, page, dataRequestCallback);
    }

    /**
     * Applies one load result, then hides the spinner, shows or hides the empty hint and reports
     * the attempt. A null message or object returns right after endStartup.
     */
    private void handleLoadResult(Message msg) {
        endStartup();
        if (null == msg || null == msg.obj) {
            return;
        }

        VideoListDownloadWrapper.MsgResultInfo resultInfo = ((VideoListDownloadWrapper.MsgResultInfo) msg.obj);
        // Null data shows the network toast on a refresh and stops the spinner, but the method
        // still goes on to the result-code checks and the report.
        if (resultInfo.data == null) {
            if (resultInfo.refresh) {
                NetworkToastHelper.getInstance().showNetworkErrorToast();
            }
            isLoading = false;
            refreshLayout.setRefreshing(false);
        }
        int feedCount = 0;
        long loadTime = System.currentTimeMillis() - loadStartTime;
        if (resultInfo.data != null && resultInfo.data instanceof FeedMessage.Result) {
            FeedMessage.Result feedsTmp = (FeedMessage.Result)resultInfo.data;
            if (feedsTmp.feeds != null) {
                feedCount = feedsTmp.feeds.size();
            }
        }
        // Load type: the first request reports 3 even if it was a refresh, a later refresh reports
        // 2, and paging reports 1. For example, loadCount 2 with refresh true gives 2.
        int loadType = 1;
        if (loadCount == 1) {
            loadType = 3;
        } else if (resultInfo.refresh) {
            loadType = 2;
        }
        // Result code 1 is reported with success 1; any other code redraws with lastCardPosition
        // 2, toasts on refresh and reports success 2.
        if (resultInfo.resultCode == 1) {
            String.format(": misploading = %b genvideosuccess = %b", uploading, genVideoSuccess);
            // Only when no upload runs and the last generation succeeded: a refresh removes the
            // first short video and flips genVideoSuccess, so later refreshes keep it until
            // onFileGenerated sets the flag again.
            if (!uploading && genVideoSuccess) {
                String.format(": fomhead = %b", resultInfo.refresh);
                if (resultInfo.refresh) {
                    genVideoSuccess = !genVideoSuccess;
                    HomePageDataMgr.getInstance().removeFirstShortVideo();
                    adapter.notifyDataSetChanged();
                }
            }
            // A false result (no activity or a ClassCastException) falls back to lastCardPosition
            // 2, the same redraw as the failure branch.
            if (!applyResultInfo(resultInfo)) {
                adapter.lastCardPosition = 2;
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                if (resultInfo.refresh && getActivity() != null) {
                    NetworkToastHelper.getInstance().showNetworkErrorToast();
                }
            }
            isLoading = false;
            refreshLayout.setRefreshing(false);
            reportListFresh(loadTime, feedCount, 1, loadType);
        } else {
            adapter.lastCardPosition = 2;
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            if (resultInfo.refresh) {
                NetworkToastHelper.getInstance().showNetworkErrorToast();
            }
            isLoading = false;
            refreshLayout.setRefreshing(false);
            reportListFresh(loadTime, feedCount, 2, loadType);
        }
        // The hint shows when the list is empty, or when its only item is a card whose index is
        // 1020.
        if (adapter.getItemCount() == 0 || (adapter.getItemCount() == 1 && VideoShortAdapter.getCards().size() > 0 && ((CardDataBO) VideoShortAdapter.getCards().get(0)).index == 1020)) {
            newVideoHint.setVisibility(View.VISIBLE);
        } else {
            newVideoHint.setVisibility(View.GONE);
        }

        // Impression reporting is scheduled only while the tab is visible to the user.
        if (userVisible) {
            scheduleReport(true);
        }
    }

    /**
     * Returns false when the fragment has no activity or a ClassCastException is thrown; otherwise
     * sets lastCardPosition 1 and redraws every item.
     */
    private boolean applyResultInfo(VideoListDownloadWrapper.MsgResultInfo resultInfo) {
        try {
            if (getActivity() == null) {
                return false;
            }
            hasMore = !resultInfo.hasMore;
            adapter.lastCardPosition = 1;
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());

            return true;

        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onTabVisibilityChanged(boolean isVisible) {
        if (recyclerView == null
                || refreshLayout == null
                || refreshLayout.isRefreshing()) {
            return;
        }
        if (recyclerView.getAdapter() != null
                && recyclerView.getAdapter().getItemCount() > 0 && isVisible) {
            recyclerView.scrollToPosition(0);
        }
        refreshLayout.setRefreshing(true);
        reload();
    }

    /**
     * Collects, in map order, the IDs of feeds whose count is 0, joins them with commas and raises
     * each count to 1 so each feed is reported once. For example, {a:0, b:1, c:0} sends "a,c" and
     * leaves every count at 1; an empty result sends nothing.
     */
    final void reportVisibleItems() {
        if (adapter != null) {
            LinkedHashMap<String, Integer> seenFeeds = adapter.getSeenFeeds();
            Iterator<Map.Entry<String, Integer>> iterator = seenFeeds.entrySet().iterator();
            StringBuilder feedIds = new StringBuilder();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> item = iterator.next();
                String feedId = item.getKey();
                Integer seen = item.getValue();
                if (seen == 0) {
                    if (feedIds.length() > 0) {
                        feedIds.append(",");
                    }
                    feedIds.append(feedId);
                    seenFeeds.put(feedId, seen + 1);
                }
            }
            if (!TextUtils.isEmpty(feedIds.toString())) {
                ShortVideoReporter.reportShortVideo("", "", "", feedIds.toString(), "");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isOpenedFromPush()) {
            sNeedRefreshOnStart = true;
        }
        if (adapter == null || !sNeedRefreshOnStart
                || !updateContent()) {
            return;
        }
        adapter.notifyDataSetChanged();
        sNeedRefreshOnStart = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOpenedFromPush()) {
            userVisible = true;
            selected = false;
        }
        if (userVisible) {
            resumeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (userVisible) {
            reportStayTime(pendingRefresh);
            pendingRefresh = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean oldHint = userVisible;
        boolean dirtyHint = userVisible != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (!hasCreated) {
            return;
        }
        if (isVisibleToUser) {
            resumeTime = System.currentTimeMillis();
        }
        if (dirtyHint && oldHint && !userVisible) {
            reportStayTime(false);
        }
    }

    @Override
    public final void setSelected(boolean isSelected) {
        if (selected != isSelected) {
            boolean oldHint = userVisible;
            selected = isSelected;
            userVisible = selected && getUserVisibleHint();
            if (oldHint && !userVisible) {
                reportStayTime(false);
            } else if (!oldHint && userVisible) {
                resumeTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Builds parallel comma lists of replayVid and type label for each seen feed; a hidden feed
     * that is not INS_VIDEO gets type "3". For example, a shown feed with label L followed by a
     * hidden one gives types "L,3". The source is 1 for push, 2 for the video list and 0 otherwise
     * or without an activity.
     */
    private void reportStayTime(boolean isScrollToTop) {
        stopTime = System.currentTimeMillis();
        long duration = stopTime - resumeTime;
        // 停留时长上报
        Iterator<FeedBO> iterator = adapter.getSeenFeedBOs().iterator();
        StringBuilder feedIds = new StringBuilder();
        StringBuilder types = new StringBuilder();
        while (iterator.hasNext()) {
            FeedBO item = iterator.next();
            feedIds.append(item.replayVid);
            String type = item.type.label;
            if (FeedBO.FeedType.INS_VIDEO != item.type && item.isHidden()) {
                type = "3";
            }
            types.append(type);
            if (iterator.hasNext()) {
                feedIds.append(",");
                types.append(",");
            }
        }

        String feedId = feedIds.toString();
        String typeStr = types.toString();
        FragmentActivity activity = getActivity();
        int otherVType = 2;
        int from;
        if (activity != null) {
            if (isOpenedFromPush()) {
                from = 1;
            } else if (updateContent()) {
                from = 2;
            } else {
                from = 0;
            }
        } else {
            from = 0;
        }

        // With no seen feeds nothing is sent, but likeCount and the seen list are still reset
        // below.
        if (!TextUtils.isEmpty(feedId)) {
            if (isScrollToTop) {
                BaseTracer tracer = new BaseTracerImpl("kewl_video_list").putString("videoid", videoId);
                tracer.put("action", 2);
                BaseTracer stayTracer = tracer.putLong("staytime", duration);
                stayTracer.put("vtype", !TextUtils.isEmpty(videoId) ? 1 : otherVType);
                stayTracer.put("likecount", likeCount);
                BaseTracer typeTracer = stayTracer.putString("types", typeStr);
                typeTracer.put("source", from);
                typeTracer.report();
            }
            // Sent on every non-empty report, after the optional action-2 event, with the joined
            // feed IDs as "videoid" and vtype always 1.
            BaseTracer tracer = new BaseTracerImpl("kewl_video_list").putString("videoid", feedId);
            tracer.put("action", 1);
            BaseTracer stayTracer = tracer.putLong("staytime", duration);
            stayTracer.put("vtype", 1);
            stayTracer.put("likecount", likeCount);
            BaseTracer typeTracer = stayTracer.putString("types", typeStr);
            typeTracer.put("source", from);
            typeTracer.report();
        }
        likeCount = 0;
        if (adapter != null) {
            adapter.clearSeenFeedBOs();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShortVideoGenerateManager manager = ShortVideoGenerateManager.getInstance();
        manager.taskListeners.remove(taskListener);
        ShortVideoGenerateManager.getInstance().removeOnGenFileListener(genFileListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sInstanceCount--;

        reportVisibleItems();

        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("22", adapter);
            if (VideoListDownloadWrapper.getDataListeners("22") == null) {
                new StringBuilder("VideoShortFra :: onDestroy() params:  hashcode = ").append(hashCode()).append(" sSelfCount = ").append(sInstanceCount);
                if (adapter != null && sInstanceCount == 0 && !hasSavedState) {
                    HomePageDataMgr.getInstance().clearHomeAndLiveData("22");
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Removes every queued message so handleLoadResult cannot run after destroy.
        if (handler8 != null) {
            handler8.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        BaseActivity.clearFrescoMemory();
    }

    /**
     * Sends the load length in milliseconds, the feed count, success (1 or 2) and the load type
     * from handleLoadResult.
     */
    private static void reportListFresh(long length, int number, int success, int loadType) {
        BaseTracer tracer = new BaseTracerImpl("kewl_video_listfresh").putLong("length", length);
        tracer.put("number", number);
        tracer.put("success", success);
        tracer.put("types", loadType);
        tracer.report();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && ((requestCode == 6 && updateContent())
                || (requestCode == 700 && isOpenedFromPush()))) {
            String currentVideoId = data.getStringExtra("param_current_video_id");
            int jumpPos = HomePageDataMgr.getInstance().findFeedPosition("22", currentVideoId);
            new StringBuilder("VideoShortFra :: onActivityResult() params: requestCode = [").append(requestCode).append("], resultCode = [")
                    .append(resultCode).append("], jumpPos = [").append(jumpPos).append("]");
            if (!isActivityAlive()) {
                return;
            }
            if (jumpPos >= 0 && recyclerView != null && recyclerView.getAdapter() != null && jumpPos < recyclerView.getAdapter().getItemCount()) {
                recyclerView.scrollToPosition(jumpPos);
            }
        }
    }

    @Override
    public final void reportData(PostALGDataUtil dataUtil) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        dataUtil.addCardImpressions(exposurePos, recyclerView, VideoShortAdapter.getCards(), "VideoShortFra");
        HomePageDataMgr.DataType type = HomePageDataMgr.DataType.HOME_PAGE;
        dataUtil.addCardSwipes("22", exposurePos, recyclerView, VideoShortAdapter.getCards(), 7, (byte) 0, "VideoShortFra");
    }

    @Override
    public final void refresh() {
        pageKey = "VideoShortFra";
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override
    public final void refreshAdapterData() {
        if (adapter != null) {
            adapter.lastCardPosition = 1;
        }
    }

    @Override
    public final void loadData() {
        autoRefresh();
    }

    /**
     * Posted to the refresh layout so it runs on the UI thread after pending layout. reload is
     * called directly because setRefreshing(true) only shows the spinner and does not fire
     * OnRefreshListener.
     */
    private void autoRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                reload();
            }
        });
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public final void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        handleLoadResult(msg);
    }

    @Override
    public final boolean shouldDelayStartup() {
        return true;
    }

    @Override
    public final String getStartupName() {
        return "home_short_video";
    }

    /**
     * Payload for notifyItemChanged, so only the first short-video card rebinds. type carries an
     * uploadStatus value, and progress stays -1 unless the two-argument constructor is used; that
     * constructor's byte argument only picks the overload and fixes type to 2.
     */
    public class VideoShortNotifyMessage {
        public VideoShortNotifyMessage(int type) {
            this.type = type;
        }

        public VideoShortNotifyMessage(int progress, byte b) {
            this.progress = progress;
            this.type = 2;
        }

        public int progress = -1;
        public int type = 0;
    }

    /**
     * Copies liked and expireTime from an EventBus feed to the matching card when the liked state
     * differs. With an adapter present, it redraws everything and stops at the first match;
     * without one, it keeps scanning.
     */
    public void onEventMainThread(FeedBO feed) {
        if (!isActivityAlive()) {
            return;
        }
        if (feed == null) {
            return;
        }
        ArrayList<CardDataBO> cardList = HomePageDataMgr.getInstance().getCards(
                HomePageDataMgr.DataType.HOME_PAGE, "22");
        if (cardList == null || cardList.isEmpty()) {
            return;
        }
        for (int i = 0; i < cardList.size(); i++) {
            CardDataBO card = cardList.get(i);
            if (card != null && card.data != null) {
                if (card.data instanceof FeedBO) {
                    FeedBO item = (FeedBO) card.data;
                    if (TextUtils.equals(item.feedId, feed.feedId)) {
                        if (feed.liked) {
                            if (!item.liked) {
                                item.liked = true;
                                item.expireTime = feed.expireTime;
                            }
                        } else {
                            if (item.liked) {
                                item.liked = false;
                                item.expireTime = feed.expireTime;
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Upload callbacks may come from any thread, so every view change is posted with
     * runOnUiThread. Field writes to uploading and pendingPaths happen on the caller's thread.
     */
    ShortVideoGenerateManager.OnShortVideoTaskListener taskListener = new ShortVideoGenerateManager.OnShortVideoTaskListener() {

        @Override
        public final void onUploadSuccess(FeedBO feed) {
            uploading = false;
            // Moves the paths saved by onCurrentTaskChanged onto the uploaded feed and clears
            // them, so a later success without a new task change gets null.
            feed.extraList = pendingPaths;
            pendingPaths = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadStatus = 8;
                    adapter.displayMode = uploadStatus;
                    VideoShortNotifyMessage msg = new VideoShortNotifyMessage(8);
                    int position = HomePageDataMgr.getInstance().findFirstShortVideoPosition("22");
                    if (position != -1) {
                        adapter.notifyItemChanged(position, msg);
                    }
                    // Looks only at adapter position 0 and hides its loading layout if it is a
                    // short-video card holder, then redraws all cards and hides the empty hint.
                    View view = layoutManager.findViewByPosition(0);
                    if (view != null && recyclerView.getChildViewHolder(view) instanceof VideoShortCard.VideoShortCardHolder) {
                        VideoShortCard.VideoShortCardHolder holder = (VideoShortCard.VideoShortCardHolder) recyclerView.getChildViewHolder(view);
                        if (holder != null) {
                            holder.loadingLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    newVideoHint.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public final void onUploadError() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadStatus = 16;
                    adapter.displayMode = uploadStatus;
                    VideoShortNotifyMessage msg = new VideoShortNotifyMessage(16);
                    int position = HomePageDataMgr.getInstance().findFirstShortVideoPosition("22");
                    if (position != -1) {
                        adapter.notifyItemChanged(position, msg);
                    }
                    // Looks only at position 0: hides the progress view and shows the failure
                    // layout, so the failed state appears without waiting for the payload rebind.
                    View view = layoutManager.findViewByPosition(0);
                    if (view != null && recyclerView.getChildViewHolder(view) instanceof VideoShortCard.VideoShortCardHolder) {
                        VideoShortCard.VideoShortCardHolder holder = (VideoShortCard.VideoShortCardHolder) recyclerView.getChildViewHolder(view);
                        if (holder != null) {
                            holder.progressView.setVisibility(View.INVISIBLE);
                            holder.uploadFailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        @Override
        public final void onUploadProgress(final int progress) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadStatus = 2;
                    adapter.displayMode = uploadStatus;
                    adapter.selectedPosition = progress;
                    VideoShortNotifyMessage msg = new VideoShortNotifyMessage(progress, (byte) 0);
                    msg.type = 2;
                    int position = HomePageDataMgr.getInstance().findFirstShortVideoPosition("22");
                    if (position != -1) {
                        adapter.notifyItemChanged(position, msg);
                    }
                }
            });
        }

        @Override
        public final void onTaskDone() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadStatus = 4;
                    VideoShortNotifyMessage msg = new VideoShortNotifyMessage(uploadStatus);
                    int position = HomePageDataMgr.getInstance().findFirstShortVideoPosition("22");
                    if (position != -1) {
                        adapter.notifyItemChanged(position, msg);
                    }
                }
            });
        }

        @Override
        public final void onCurrentTaskChanged(ShortVideoGenerateManager.GenerateTask task) {
            uploading = true;
            FeedBO pendingFeed = new FeedBO();
            if (task.uploadBitmap != null) {
                pendingPaths = task.uploadBitmap.paths;
                pendingFeed.extraList = task.uploadBitmap.paths;
                pendingFeed.title = task.videoPath;
                if (task.getState() != 8) {
                    shouldSaveFeed = true;
                } else {
                    shouldSaveFeed = false;
                }
                if (shouldSaveFeed) {
                    HomePageDataMgr.getInstance().addTopicCard("22", pendingFeed);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After onCreateView has set uploadStatus from the task, this call keeps
                        // that value once; any later task change resets it to 1.
                        if (!uploadFlagSet) {
                            uploadStatus = 1;
                        }
                        uploadFlagSet = false;
                        adapter.displayMode = uploadStatus;
                        adapter.notifyDataSetChanged();
                        VideoShortNotifyMessage msg = new VideoShortNotifyMessage(1);
                        int position = HomePageDataMgr.getInstance().findFirstShortVideoPosition("22");
                        if (position != -1) {
                            adapter.notifyItemChanged(position, msg);
                        }
                        newVideoHint.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    /**
     * Sets genVideoSuccess, which handleLoadResult reads before deciding whether to drop the first
     * short video.
     */
    ShortVideoGenerateManager.OnGenFileListener genFileListener = new ShortVideoGenerateManager.OnGenFileListener() {
        @Override
        public final void onFileGenerated(ShortVideoGenerateManager.GenerateTask task) {
            genVideoSuccess = true;
        }

        @Override
        public final void onFileGenerateFailed(ShortVideoGenerateManager.GenerateTask task, int progress, String msg) {
            String.format("onFailure: onGenFileListener");
            genVideoSuccess = false;
        }
    };
}
