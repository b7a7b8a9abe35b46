/*
 * Screen that shows a paged two-column grid of hot live videos. Loading goes through
 * VideoListDownloadWrapper under the data key "51". Three triggers call loadData: pull-to-refresh,
 * the first layout pass and scrolling to the last item. loadData starts a request whose result
 * comes back as message 502 on messageHandler, which clears the loading flag and updates the
 * adapter footer and the empty view. The adapter is registered as a data listener for "51" and
 * unregistered in onDestroy, where the shared config is dropped once no instance or listener is
 * left.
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
import com.cmcm.search.adapter.HotLiveVideoListAdapter;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.live.royal.R;

public class HotLiveVideoListAct extends BaseActivity {

    HotLiveVideoListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * hasMore stops further page loads once the server reports no more data. loading blocks
     * overlapping requests until message 502 arrives.
     */
    boolean hasMore = true;
    boolean loading = false;
    byte startPage;
    /**
     * Start of the visit to be timed; onResume resets it and onStop reports the time elapsed since
     * then.
     */
    private long startTimeMillis = System.currentTimeMillis();

    VideoListDownloadWrapper downloadWrapper;

    /**
     * Static count of live instances across all screens of this class, used in onDestroy so that
     * the shared "51" config is only removed by the last one.
     */
    private static int activeInstances;

    /**
     * startPage travels as an intent extra, onCreate reads it back with 0 as the default, and it
     * is passed on to the video player when a video is chosen.
     */
    public static void launch(Context context, byte startPage) {
        Intent intent = createIntentWithPageFrom(context, HotLiveVideoListAct.class,
                (byte) 1);
        intent.putExtra("lm_view_start_page", startPage);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstances++;
        setContentView(R.layout.act_hot_live_video_2);
        loadPageFrom();
        startPage = getIntent().getByteExtra("lm_view_start_page", (byte) 0);
        downloadWrapper = new VideoListDownloadWrapperImpl();
        recyclerView = (RecyclerView) findViewById(R.id.video_recycler_view);
        backButton = (ImageView) findViewById(R.id.video_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new HotLiveVideoListAdapter(this);
        adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
            @Override
            public void onVideoSelected(VideoDataInfo info, Bitmap thunmbail, int position) {
                CMVideoPlayerFragment.launch(HotLiveVideoListAct.this, null, info, downloadWrapper, thunmbail, 51, null, -1, null, null, startPage, (byte)24);
                // The search-source click is only reported when the screen was opened with
                // pageFrom 1 and the video has both a non-empty vid and a userId.
                if (pageFrom == 1 && info != null && !TextUtils.isEmpty(info.vid) && !TextUtils.isEmpty(info.userId)) {
                    SearchDataReporter.reportSearchSource(2, "5", info.vid, info.userId);
                }
            }
        };

        // The adapter is registered under the same key "51" that loadData uses for its config
        // version and onDestroy uses when unregistering.
        VideoListDownloadWrapper.addDataListener("51", adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // With no item animator, the frequent notifyDataSetChanged calls redraw the items directly
        // instead of animating them.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(
                new FeatureItemOffsetDecoration(DimenUtils.dpToPx(9.0f)));
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.video_refresh);
        if (refreshLayout instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout) refreshLayout).setEnabled(true);
            ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        // Posting to the view delays the first load until the layout is attached, so the refresh
        // spinner can show during it.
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
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops on the final item and no request
                // is running. For example, with 20 items the last visible position must be 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()
                        == recyclerView.getLayoutManager().getItemCount() - 1 && !loading) {
                    if (hasMore) {
                        // Setting footerState 0 shows the loading footer; 1 means success and 2
                        // means failure, as set by the handler.
                        adapter.footerState = 0;
                        adapter.notifyDataSetChanged();
                        loadData(false);
                    }
                }
            }
        });
        emptyView = (TextView) findViewById(R.id.video_empty);
        if(pageFrom == 1){
            SearchDataReporter.reportSearchSource(1, "5", "", "");
        }
    }

    /**
     * Re-entrant calls return early while a request is in flight. A first start resets the "51"
     * config version to 1 before reading it, so a refresh begins again from version 1, while
     * paging reuses whatever version is stored. The result is delivered to messageHandler.
     */
    final void loadData(boolean firstStart) {
        if (loading) {
            return;
        }
        loading = true;
        if (firstStart) {
            HomePageDataMgr.getInstance().setConfigVersion("51", 1);
        }
        int version =
                HomePageDataMgr.getInstance().getConfigVersion("51");
        downloadWrapper
                .onPageEvent4(messageHandler, firstStart, version);
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg == null) {
                return;
            }

            // Drops results that arrive after the screen is closing, so no views are touched on a
            // finishing or destroyed activity.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // 502: result of the video list request
            if (msg.what == 502) {
                refreshLayout.setRefreshing(false);
                loading = false;
                VideoListDownloadWrapper.MsgResultInfo resultInfo = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                // hasMore is updated only on success, so after a failure it keeps its old value
                // and the next scroll to the end tries again.
                if (resultInfo.resultCode == 1) {
                    adapter.footerState = 1;
                    hasMore = resultInfo.hasMore;
                    adapter.notifyDataSetChanged();
                } else {
                    showToastRes(R.string.network_unstable);
                    adapter.footerState = 2;
                    adapter.notifyDataSetChanged();
                }
                // The empty view is shown after every result, success or failure, when the adapter
                // ends up with no items.
                if(adapter.getItemCount() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if(pageFrom == 1){
            startTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(pageFrom == 1){
            long time = System.currentTimeMillis() - startTimeMillis;
            // Only a positive duration is reported, which skips a zero or negative gap, for
            // example after a change of the system clock.
            if(time > 0){
                SearchDataReporter.reportSearchTime(6, time);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The count is reduced before the cleanup check, so the screen being destroyed no longer
        // counts as live.
        activeInstances--;
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("51", adapter);
            // The shared config under the adapter's data key is removed only when no listeners
            // remain for "51" and no other instance of this screen is alive.
            if (VideoListDownloadWrapper.getDataListeners("51") == null && adapter != null &&
                    activeInstances == 0 ) {
                HomePageDataMgr.getInstance().removeConfig(adapter.dataKey);
                adapter.notifyDataSetChanged();
            }
        }
        if (messageHandler != null) {
            // Passing null removes every pending message and callback, so a late 502 result cannot
            // reach this destroyed screen.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
}
