/*
 * Activity that shows a single-column list of PK videos keyed by tab id 61, with pull-to-refresh,
 * loading more at the list end, and reporting of card impressions and swipes. loadVideos asks the
 * download wrapper for a page and passes it the handler; the result comes back as message 101,
 * which clears the loading flag, stores hasMore, sets adapter.lastCardStyle and toggles the empty
 * view. The adapter is registered as a data listener for the tab key in onCreate and removed in
 * onDestroy, where a static instance count decides whether the tab's shared config is removed too.
 * A full refresh also runs on resume once the last load is over three minutes old.
 */
package com.cmcm.game.pkgame.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.fragment.PostALGBaseActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.social.adapter.SocialPKVideoAdapter;
import com.cmcm.util.OSVersionUtils;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.live.royal.R;

public class PKVideoListActivity extends PostALGBaseActivity {
    /**
     * Number of live instances in the process, raised in onCreate and lowered in onDestroy;
     * onDestroy removes the tab config only when it reaches zero.
     */
    private static int activeCount = 0;
    private RecyclerView recyclerView;
    SocialPKVideoAdapter adapter;
    private ImageView backButton;
    private TextView titleView;
    private TextView emptyView;
    SwipeRefreshLayout refreshLayout;
    VideoListDownloadWrapper downloadWrapper;
    /**
     * Used as the string key "61" for the adapter, the data listeners and the HomePageDataMgr
     * config.
     */
    int tabId = 61;
    /**
     * Zero until the first load, which keeps onResume from refreshing before the initial load has
     * run.
     */
    private long lastLoadTime;
    int scrollState;
    /**
     * Set by loadVideos and cleared only by the result message, so at most one load runs at a
     * time.
     */
    boolean loading = false;
    /**
     * Updated from each successful result; failed results leave it unchanged.
     */
    boolean hasMore = true;

    PostALGDataUtil algDataUtil = new PostALGDataUtil();

    public Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that arrive after the activity is finishing or destroyed are dropped before
            // any view is touched.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            if (msg.what == 101) {
                refreshLayout.setRefreshing(false);
                loading = false;
                VideoListDownloadWrapper.MsgResultInfo mrf =
                        (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                // Result code 1 sets lastCardStyle 1 and stores hasMore; any other code shows a
                // network toast and sets lastCardStyle 2.
                if (mrf.resultCode == 1) {
                    adapter.lastCardStyle = 1;
                    hasMore = mrf.hasMore;
                    adapter.notifyDataSetChanged();
                } else {
                    showToastRes(R.string.network_unstable);
                    adapter.lastCardStyle = 2;
                    adapter.notifyDataSetChanged();
                }

                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // A data post is scheduled after every result, whether it succeeded or failed.
                scheduleDataPost(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeCount++;
        setContentView(R.layout.activity_pk_videolist_2);
        loadPageFrom();

        downloadWrapper = new VideoListDownloadWrapper();
        titleView = (TextView) findViewById(R.id.gender_title);
        titleView.setText(R.string.pkgame_host_dialog_title);
        recyclerView = (RecyclerView) findViewById(R.id.gender_video_recylerview);
        backButton = (ImageView) findViewById(R.id.gender_video_back);
        backButton.setOnClickListener(new PKVideoListBackListener(this));
        // One column, so the grid lays out as a plain vertical list.
        int line = 1;
        adapter = new SocialPKVideoAdapter(this);
        adapter.tabId = "" + tabId;
        adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
            @Override
            public void onVideoSelected(VideoDataInfo data, Bitmap thumb, int position) {
                CMVideoPlayerFragment.launch(PKVideoListActivity.this, null, data,
                        downloadWrapper, thumb,
                        tabId, null, position, null, null, (byte) 104, (byte) 104);

                // Records the tap as swipe data, with the card position computed from the tab key
                // and the tapped position.
                byte itemType = PostALGDataUtil.resolveItemType(data, (byte) 0);
                algDataUtil.addSwipeData("PKVideoListActivity",
                        104, data.vid, data.userId,
                        PostALGDataUtil.computeCardPosition("" + tabId, position),
                        (byte) 1, PostALGDataUtil.getV(data),
                        PostALGDataUtil.getC(data), itemType, (byte) 2);
            }
        };

        // Registered under the tab key; onDestroy removes it and then checks whether any listener
        // for that key is left.
        VideoListDownloadWrapper.addDataListener("" + tabId, adapter);

        recyclerView.setLayoutManager(new GridLayoutManager(this, line));

        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.gender_video_refresh);

        if (refreshLayout instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout) refreshLayout).setEnabled(true);
            ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos(true);
            }
        });

        // Posted so the refresh indicator is switched on once the layout is attached; the initial
        // load is a full refresh.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadVideos(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastItem = layoutManager.findLastVisibleItemPosition();

                    // Loads more only when the last item is visible, no load is running and the
                    // last result reported more data; with 20 items, stopping with position 19
                    // visible calls loadVideos(false).
                    if (lastItem == (recyclerView.getLayoutManager().getItemCount() - 1) &&
                            !loading
                            && hasMore) {
                        // lastCardStyle is set to 0 and the list redrawn before the next page is
                        // requested.
                        adapter.lastCardStyle = 0;
                        adapter.notifyDataSetChanged();
                        loadVideos(false);
                    }
                }

                // Data posting is scheduled with true once scrolling stops and with false while
                // the list is moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleDataPost(true);
                } else {
                    scheduleDataPost(false);
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.video_empty);

        LiveCommonReport.reportPageShow(3, pageFrom);
    }

    /**
     * A call during a running load is ignored, including a pull-to-refresh, which then gets no
     * result of its own.
     */
    final void loadVideos(boolean refresh) {
        if (loading) {
            return;
        }

        loading = true;
        if (refresh) {
            // On refresh the version read back below as size is 1; on a load-more it is whatever
            // value the manager holds for the tab.
            HomePageDataMgr.getInstance().setConfigVersion("" + tabId, 1);
        }
        int size = HomePageDataMgr.getInstance().
                getConfigVersion("" + tabId);
        downloadWrapper.loadPkVideos(1, handler,
                refresh, size, "" + tabId, null);

        // Records the time of the request, not of its result; onResume compares against it.
        lastLoadTime = System.currentTimeMillis();
    }


    @Override
    public void onResume() {
        super.onResume();

        long diff = System.currentTimeMillis() - lastLoadTime;
        // 3 * 60 * 1000 is 180000 ms, so resuming four minutes after the last load refreshes,
        // while resuming after two minutes does not.
        if (lastLoadTime != 0 && diff > 3 * 60 * 1000) {
            refreshLayout.setRefreshing(true);
            loadVideos(true);
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activeCount--;
        // The tab config is removed only when this was the last listener for the key and the last
        // live instance.
        if (null != downloadWrapper) {
            VideoListDownloadWrapper.removeDataListener("" + tabId, adapter);
            if (null == VideoListDownloadWrapper.getDataListeners("" + tabId)
                    && null != adapter) {
                if (activeCount == 0) {
                    HomePageDataMgr.getInstance().
                            removeConfig(adapter.tabId);

                    adapter.notifyDataSetChanged();
                }
            }
        }

        if (handler != null) {
            // Passing null removes every pending callback and message, so no result is handled
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }


    public static void launch(Context context) {
        Intent intent = createIntentWithPageFrom(context, PKVideoListActivity.class,
                (byte) 1);
        // The new-task flag is added only when starting from a non-activity context and
        // OSVersionUtils.requiresNewTaskFlag() returns true.
        if (!(context instanceof Activity)) {
            if (OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        intent.setClass(context, PKVideoListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public final void onDataReady(PostALGDataUtil algUtil) {
        // Skips reporting when data is ready before onCreate has created the list and the adapter.
        if (null != recyclerView && null != adapter) {

            // Both reports use the list's current scroll state and the adapter's video list.
            algUtil.addCardImpressions(recyclerView.getScrollState(),
                    recyclerView, adapter.getVideoList(),
                    "PKVideoListActivity");

            HomePageDataMgr.DataType type = HomePageDataMgr.DataType.HOME_PAGE;
            algUtil.addCardSwipes("" + tabId,
                    recyclerView.getScrollState(),
                    recyclerView, adapter.getVideoList(),
                    104, (byte) 104,
                    "PKVideoListActivity");
        }

    }

    @Override
    public final void onClose() {
        // Sets pageName to this activity's name when the page closes.
        pageName = "PKVideoListActivity";
    }
}
