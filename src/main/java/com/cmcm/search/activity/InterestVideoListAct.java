/*
 * Shows a two-column grid of interest videos whose cards live in HomePageDataMgr under the
 * adapter's key "52", and pages them in through a VideoListDownloadWrapper. onCreate wires up the
 * adapter, the grid and the refresh layout, then starts a refreshing load. Swipe-to-refresh, or
 * reaching the last item while idle, calls loadData, which asks the wrapper to post message 501
 * back to handler. The handler clears the loading flag and updates the footer state and the empty
 * view, so at most one request runs at a time. When opened with pageFrom 1, the page reports its
 * source, video picks and time on screen to SearchDataReporter.
 */
package com.cmcm.search.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.search.adapter.InterestVideoListAdapter;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.live.royal.R;

public class InterestVideoListAct extends BaseActivity {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView emptyView;
    SwipeRefreshLayout refreshLayout;
    InterestVideoListAdapter adapter;
    /**
     * Set from each successful result; while false, scrolling to the end no longer asks for
     * another page.
     */
    boolean hasMore = true;
    /**
     * True from loadData until message 501 arrives, so a swipe and a scroll cannot start
     * overlapping requests.
     */
    boolean loading = false;
    private long enterTime = System.currentTimeMillis();
    VideoListDownloadWrapper wrapper;
    /**
     * Counts live instances across the process; onDestroy drops the shared card data only when
     * this reaches 0.
     */
    private static int activityCount;
    /**
     * Read from the "lm_view_start_page" extra and handed on to the video player.
     */
    byte startPage;

    public static void launch(final Context context,byte startPage) {
        // Marks the launch with page-from value 1, which turns on the search reporting in this
        // class; the caller's start page travels as an extra.
        Intent intent = createIntentWithPageFrom(context,InterestVideoListAct.class,(byte)1);
        intent.putExtra("lm_view_start_page",startPage);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Incremented first so that the matching decrement in onDestroy keeps the count balanced.
        ++activityCount;
        this.setContentView(R.layout.act_interest_video_2);
        loadPageFrom();

        startPage = getIntent().getByteExtra("lm_view_start_page",(byte)0);
        wrapper = new VideoListDownloadWrapperImpl();
        recyclerView = (RecyclerView)findViewById(R.id.video_recycler_view);
        backButton = (ImageView)findViewById(R.id.video_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new InterestVideoListAdapter(this);
        adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
            @Override
            public void onVideoSelected(VideoDataInfo videoDataInfo, Bitmap b, int position) {
                // Opens the player on the chosen video and hands over this page's wrapper and
                // start page.
                CMVideoPlayerFragment.launch(InterestVideoListAct.this, null,videoDataInfo,wrapper,b,52, null,-1, null, null,startPage,(byte)19);
                // Reports the pick only on search-launched pages, and only when both the video id
                // and the user id are non-empty.
                if(pageFrom == 1 && videoDataInfo != null && !TextUtils.isEmpty(videoDataInfo.vid) && !TextUtils.isEmpty(videoDataInfo.userId)) {
                    SearchDataReporter.reportSearchSource(2,"6",videoDataInfo.vid,videoDataInfo.userId);
                }
            }
        };
        // Registers the adapter as a data listener for key "52"; onDestroy removes it and checks
        // whether any listener is left before it drops the data.
        VideoListDownloadWrapper.addDataListener("52",adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dpToPx(1.0F)));
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.video_refresh);
        // Only the custom layout needs refresh switched on explicitly; a plain SwipeRefreshLayout
        // keeps its defaults.
        if (refreshLayout instanceof MySwipeRefreshLayout) {
            MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout)refreshLayout;
            myRefreshLayout.setEnabled(true);
            myRefreshLayout.setRefreshEnable(true);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        // Posted so that the spinner and the first load run after the layout is attached; calling
        // setRefreshing before then may not show the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadData(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);

                if ((newState == RecyclerView.SCROLL_STATE_IDLE) // 停止滚动
                    && ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getLayoutManager().getItemCount() - 1// 停留在最后一个Item
                    && !loading && hasMore) { // 还有更多，没有在loading
                    // Switches the footer to its loading look before the request; the handler
                    // later sets it to loaded or failed.
                    adapter.footerState = 0; // loading
                    adapter.notifyDataSetChanged();

                    loadData(false);
                }
            }
        });
        emptyView = (TextView)findViewById(R.id.video_empty);
        // Counts one visit to this page as a search source when it was launched from search.
        if(pageFrom == 1) {
            SearchDataReporter.reportSearchSource(1,"6","","");
        }
    }

    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops results that arrive after the activity has begun finishing, so no view is
            // touched on a dead screen.
            if (msg != null && !isFinishing() && !isDestroyed()) {
                switch (msg.what) {
                // 501 is the what value that loadData passes to the wrapper, so only its page
                // results land here.
                case 501:
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    VideoListDownloadWrapper.MsgResultInfo info = (VideoListDownloadWrapper.MsgResultInfo)msg.obj;
                    // Result code 1 means success: the footer goes to loaded and hasMore follows
                    // the result. Any other code shows a toast and marks the footer failed but
                    // leaves hasMore unchanged, so scrolling to the end again retries.
                    if (info.resultCode == 1) {
                        adapter.footerState = 1; // loaded
                        hasMore = info.hasMore;
                        adapter.notifyDataSetChanged();
                    } else {
                        showToastRes(R.string.network_unstable);
                        adapter.footerState = 2; // failed
                        adapter.notifyDataSetChanged();
                    }
                    // Checked after every result, whether refresh or page, so an empty list shows
                    // the empty text.
                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    return;
                default:
                    return;
                }
            }
        }

    };

    /**
     * Starts one page request unless one is already running. A refresh first resets the stored
     * version for the key to 1, so afterId is 1 and the list starts over. A page load reads
     * whatever version HomePageDataMgr holds at that moment. The result comes back to handler as
     * message 501.
     */
    final void loadData(boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        if (refresh) {
            HomePageDataMgr.getInstance().setConfigVersion(adapter.dataKey,1);
        }
        int afterId = HomePageDataMgr.getInstance().getConfigVersion(adapter.dataKey);
        wrapper.onPageEvent(adapter.dataKey,refresh,handler,501,afterId,2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pageFrom == 1) {
            // Restarts the visit timer on each resume, so onStop measures only the latest stretch
            // in the foreground.
            enterTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(pageFrom == 1) {
            long useTime = System.currentTimeMillis() - enterTime;
            // Skips zero or negative spans, for example when the clock has moved back.
            if(useTime > 0) {
                SearchDataReporter.reportSearchTime(7,useTime);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCount--;

        if (wrapper != null) {
            VideoListDownloadWrapper.removeDataListener("52", adapter);
            // The shared cards for the key are removed only when no listener remains and this was
            // the last live instance, so another open copy keeps its data.
            if (VideoListDownloadWrapper.getDataListeners("52") == null) {
                if (adapter != null) {
                    if(activityCount == 0) {
                        HomePageDataMgr.getInstance().removeConfig(adapter.dataKey);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        if (handler != null) {
            // Clears pending 501 messages so that no result is handled after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
