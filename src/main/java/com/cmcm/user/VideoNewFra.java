/*
 * Shows a three-column grid of videos for channel 9, with pull-to-refresh, load-more on scroll and
 * a channel banner above the list. Every refresh path leads to updateContent, which resets paging
 * and calls requestVideos. These paths are the swipe gesture, tab visibility changes,
 * RefreshEvent, monitor event 102 and loadData. requestVideos lets only one download run at a time
 * through the loading flag. Results arrive as message 101 on the handler, or through
 * handleMessage2, and both go to handleLoadResult. handleLoadResult clears the flag, updates the
 * adapter and the empty view, and schedules impression reports. EventBus registration spans
 * onCreate to onDestroy, and the monitor registration spans onStart to onStop.
 */
package com.cmcm.user;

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
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NewItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.event.RefreshEvent;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.adapter.VideoNewAdapter;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.user.message.QueryChannelBannerMessage;
import com.cmcm.util.LoaderMoreHelper;
import com.cmcm.util.MonitorManager;
import com.cmcm.util.RefreshManager;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.tasksystem.banner.BannerData;

import de.greenrobot.event.EventBus;

public class VideoNewFra extends HomeTabBaseFragment implements MonitorManager.IMonitor {
    private SwipeRefreshLayout refreshLayout;

    private RefreshManager refreshManager;

    RecyclerView recyclerView;
    int channelId;
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
    VideoNewAdapter adapter;
    /**
     * Set in requestVideos and cleared only in handleLoadResult; while true, new requests are
     * dropped and scrolling does not trigger load-more.
     */
    boolean loading = false;
    /**
     * Guards the banner query so only one is in flight; it is set before sending and cleared when
     * the callback arrives.
     */
    boolean bannerRequested = false;

    /**
     * Set from the inverse of result.hasMore after a successful load and reset by updateContent;
     * while true, scrolling near the bottom requests nothing.
     */
    boolean noMoreData = false;

    private TextView noResultView;

    /**
     * Last scroll state seen by the scroll listener, passed into the impression and swipe reports.
     */
    int scrollState;

    private GenderSelectDialog.GENDER genderFilter = GenderSelectDialog.GENDER.ALL;

    // Receives the video list download results
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // Drops results that arrive after the activity is gone, so views are not touched; only
            // message 101 is handled here.
            if (!isActivityAlive()) {
                return;
            }
            if (message.what == 101) {
                handleLoadResult(message);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        refreshManager = new RefreshManager(2);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Views, adapter and listeners are built only on the first call; later calls return the
        // cached rootView, so the data listener is not registered twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_video_new, container, false);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

            if (refreshLayout instanceof MySwipeRefreshLayout) {
                ((MySwipeRefreshLayout) refreshLayout).setEnabled(true);
                ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
            }

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateContent();
                }
            });

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            adapter = new VideoNewAdapter(activity);
            adapter.pageShowListener = pageShowListener;
            adapter.listener = videoListener;
            channelId = 9;
            // The adapter receives list data under key "9"; onDestroy removes it with the same
            // key.
            VideoListDownloadWrapper.addDataListener(channelId + "", adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.addItemDecoration(new NewItemOffsetDecoration());
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    scrollState = newState;
                    // Idle passes true to scheduleReport and any other state passes false.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scheduleReport(true);
                    } else {
                        scheduleReport(false);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Load-more runs only when no request is running, more data exists and the
                    // list is near its bottom. It sets lastCardPosition to 0, then asks for 4 more
                    // items without refresh, using the channel's current config version.
                    if (!loading && !noMoreData && LoaderMoreHelper.isNearBottom(VideoNewFra.this.recyclerView)) {
                        adapter.lastCardPosition = 0;
                        adapter.notifyDataSetChanged();
                        requestVideos(false, HomePageDataMgr.getInstance().getConfigVersion(channelId + ""), 4);
                    }
                }
            });

            noResultView = (TextView) rootView.findViewById(R.id.video_new_on_result);
        }

        return rootView;
    }

    @Override
    public final boolean shouldDelayStartup() {
        return true;
    }

    // AbsRecyclerViewAdapter.VideoAdapterListener重写实现跳转到播放页的监听事件
    AbsRecyclerViewAdapter.VideoAdapterListener videoListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override
        public final void onVideoSelected(VideoDataInfo data, Bitmap firstFrame, int position) {
            // The player opens only when the item has a video source; it gets downloadWrapper and
            // channel 9, so it shares this list's loader.
            if (!TextUtils.isEmpty(data.videoSource)) {
                CMVideoPlayerFragment.launch(activity, null, data, downloadWrapper, firstFrame, 9, null,
                        -1, null, null, (byte) 2, (byte) 2);
            }
            if (data != null) {
                // The selection is recorded as swipe data; the card position is computed from
                // channel "9" and the adapter position.
                byte locType = PostALGDataUtil.resolveItemType(data, (byte) 0);
                dataUtil.addSwipeData("VideoNewFra", 17, data.vid, data.userId,
                        PostALGDataUtil.computeCardPosition("9", position),
                        (byte) 3, PostALGDataUtil.getV(data),
                        PostALGDataUtil.getC(data), locType, (byte) 2);
            }
        }
    };

    private void autoRefresh() {
        // Posting queues the work on the view's UI-thread message queue. beginStartup here is
        // paired with endStartup in handleLoadResult.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                beginStartup();
                refreshLayout.setRefreshing(true);
                updateContent();
            }
        });
    }

    @Override
    public void onStart() {
        MonitorManager.getInstance().addMonitor(MonitorManager.FIRST_SLOT, this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkLeaveReturn runs only when hasCreated is false; it pairs with the leave time
        // recorded in onPause.
        if (!hasCreated) {
            refreshManager.checkLeaveReturn();
        }
    }

    @Override
    public final void reportData(PostALGDataUtil dataUtil) {
        // Nothing is reported before onCreateView has built the list. When it has, both
        // impressions and swipes are reported for the adapter's current cards under the tag
        // "VideoNewFraLive".
        if (recyclerView != null && adapter != null) {
            dataUtil.addCardImpressions(scrollState, recyclerView, adapter.getCards(),
                    "VideoNewFraLive");
            HomePageDataMgr.DataType dataType = HomePageDataMgr.DataType.HOME_PAGE;
            dataUtil.addCardSwipes(
                    channelId + "",
                    scrollState,
                    recyclerView, adapter.getCards(),
                    17,
                    (byte) 0,
                    "VideoNewFraLive");
        }
    }

    @Override
    public final void refresh() {
        pageKey = "VideoNewFra";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any queued refresh and stamps the leave time that onResume later checks.
        refreshManager.cancelPendingRefresh();
        refreshManager.lastLeaveTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The channel's config is dropped from the adapter's data manager unless state was saved.
        if (adapter != null && !hasSavedState) {
            adapter.dataMgr.removeConfig(adapter.channelType + "");
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener(channelId + "", adapter);
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (handler != null) {
            // Clears queued download messages so handleLoadResult cannot run after destruction.
            handler.removeCallbacksAndMessages(null);
        }

        refreshManager.stopRefresh();
    }

    public final void requestVideos(boolean refresh, int configVer, int newsCount) {
        // A call made while a download is in flight is ignored, not queued. The gender filter is
        // turned into a code for the request, and the result comes back to handler.
        if (loading) {
            return;
        }
        loading = true;
        downloadWrapper.loadNewVideos(handler, refresh, configVer, GenderSelectDialog.genderCode(genderFilter),
                newsCount, dataRequestCallback);
    }

    private void handleLoadResult(Message msg) {
        // Ends the startup span begun in autoRefresh and redraws item 0 before the result is
        // looked at.
        endStartup();
        if (adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(0);
        }
        if (msg != null && msg.obj != null) {
            VideoListDownloadWrapper.MsgResultInfo result = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;

            // With no data, a network toast shows only for refresh requests. Control still falls
            // through to the result-code check below.
            if (result.data == null) {
                if (result.refresh) {
                    NetworkToastHelper.getInstance().showNetworkErrorToast();
                }
                loading = false;
                refreshLayout.setRefreshing(false);
            }

            // Result code 1 sets lastCardPosition to 1 and any other code sets it to 2. For
            // example, success with hasMore false sets noMoreData to true, which stops load-more
            // until the next updateContent.
            if (result.resultCode == 1) {
                noMoreData = !result.hasMore;
                adapter.lastCardPosition = 1;
                adapter.notifyDataSetChanged();
                loading = false;
                refreshLayout.setRefreshing(false);

                // If the success came from preloaded data that the preload helper reports as
                // expired, a network refresh starts at once.
                if (result.fromPreload
                        && HomePageDataMgr.getInstance().getPreloadDataHelper().isExpired()) {
                    autoRefresh();
                }
            } else {
                adapter.lastCardPosition = 2;
                adapter.notifyDataSetChanged();
                NetworkToastHelper.getInstance().showNetworkErrorToast();
                loading = false;
                refreshLayout.setRefreshing(false);
            }

            // One item or fewer counts as empty. For example, a count of 1 shows the no-result
            // view and a count of 2 hides it.
            if (adapter.getItemCount() <= 1) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.GONE);
            }
            // Reports are scheduled only while the fragment is visible to the user.
            if (userVisible) {
                scheduleReport(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MonitorManager.getInstance().removeMonitor(MonitorManager.FIRST_SLOT, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void onTabVisibilityChanged(boolean visibility) {
        if (recyclerView != null && refreshLayout != null) {
            // An ongoing refresh is never restarted. Scrolling to the top happens only when
            // visibility is true, but a refresh starts for either value.
            if (!refreshLayout.isRefreshing()) {
                if (visibility) {
                    recyclerView.scrollToPosition(0);
                }
                refreshLayout.setRefreshing(true);
                updateContent();
            }
        }
    }

    /**
     * EventBus delivers this on the main thread; any non-null event while the activity is alive
     * acts like the tab becoming visible.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null && isActivityAlive()) {
            onTabVisibilityChanged(true);
        }
    }

    @Override
    public final int onEvent(int what, Object info) {
        // Only FIRST_SLOT with the Integer value 102 triggers a refresh; every call returns 0.
        if (what == MonitorManager.FIRST_SLOT && info != null && info instanceof Integer
                && (Integer) info == 102) {
            LogHelper.d("VideoNewFra", "monitorNotify TYPE_HOME_AUTO_REFRESH_LEAVE");
            onTabVisibilityChanged(true);
        }
        return 0;
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override
    public final void refreshAdapterData() {
        if (adapter != null) {
            // Only sets the marker; the adapter is not notified here.
            adapter.lastCardPosition = 1;
        }
    }

    @Override
    public final void loadData() {
        autoRefresh();
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public final void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // A second entry into handleLoadResult, alongside the handler's message 101 path.
        handleLoadResult(msg);
    }

    @Override
    public final String getStartupName() {
        return "home_new";
    }

    final void updateContent() {
        // Skipped while a download runs. Otherwise it clears noMoreData and resets the config
        // version to 1, then requests one item as a refresh. The banner query below is still sent
        // even when the list request is skipped.
        if (!loading) {
            noMoreData = false;
            HomePageDataMgr.getInstance().setConfigVersion(channelId + "", 1);
            requestVideos(true, HomePageDataMgr.getInstance().getConfigVersion(channelId + ""), 1);
        }
        if (!bannerRequested) {
            bannerRequested = true;
            QueryChannelBannerMessage msg = new QueryChannelBannerMessage(
                    104, new AsyncActionCallback() {
                @Override
                public void onResult(final int resultCode, final Object data) {
                    // The flag is cleared on the callback's thread before the post. The UI work is
                    // posted to mainHandler and is abandoned if the activity has gone.
                    bannerRequested = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityAlive()) {
                                return;
                            }
                            if (resultCode == 1 && data != null && data instanceof BannerData) {
                                BannerData bannerData = (BannerData) data;
                                // A non-empty banner list stores the banner card for channel "9",
                                // and an empty one removes it. Other result codes leave the
                                // current banner unchanged.
                                if (bannerData.data != null && !bannerData.data.isEmpty()) {
                                    HomePageDataMgr.getInstance().setBannerCard(
                                            "9", bannerData);
                                } else {
                                    HomePageDataMgr.getInstance()
                                            .removeBannerCard("9");
                                }
                                adapter.notifyDataSetChanged();
                                RecyclerViewBanner.reportBannerEvent(
                                        104, 1, "");
                            }
                        }
                    });
                }
            });
            HttpManager.getInstance().send(msg);
        }
    }
}
