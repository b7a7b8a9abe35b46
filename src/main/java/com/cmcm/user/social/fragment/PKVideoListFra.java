/*
 * Shows a single-column list of PK videos for list type 69, fed by
 * VideoListDownloadWrapper.loadPkVideos. The view setup follows the beam grid: a reused root view,
 * a fresh adapter registered under key "69", and refresh or scroll-to-end both calling loadData,
 * which holds the loading flag until handleResult processes the reply from messageHandler or
 * handleMessage2. handleResult sets hasMore and lastCardStyle and toggles the empty text;
 * onDestroy unregisters the adapter and uses a static instance count to decide when the tab's
 * cached config goes. Taps launch the player at the tapped position and are reported with source
 * 105.
 */
package com.cmcm.user.social.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.fra.HomeTabChildBaseFragment;
import com.cmcm.user.social.adapter.SocialPKVideoAdapter;

public class PKVideoListFra extends HomeTabChildBaseFragment {
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    SocialPKVideoAdapter adapter;
    private TextView emptyView;
    VideoListDownloadWrapper downloadWrapper;
    SwipeRefreshLayout refreshLayout;
    private long lastRequestTime;
    /**
     * Set in loadData and cleared in handleResult; while true, refresh and scroll-to-end requests
     * are dropped.
     */
    boolean loading = false;
    /**
     * Changes only on resultCode 1; after a failure, scroll loading follows the last successful
     * reply.
     */
    boolean hasMore = true;
    /**
     * Turned into the key "69" for the listener registry, the page version and the reported tab
     * id.
     */
    int listType = 69;

    @Override
    public final void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        handleResult(msg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // No item decoration is added here, so reusing the root needs no new-view check before
        // setup.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_pkvideo_layout, container, false);
        }
        final View root = rootView;
        recyclerView = (RecyclerView) root.findViewById(R.id.pk_video_list);
        emptyView = (TextView) root.findViewById(R.id.pk_video_empty);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.pk_video_refresh);
        // Unregisters the adapter from the previous view creation before a new one registers under
        // "69".
        if (adapter != null) {
            VideoListDownloadWrapper.removeDataListener(listType + "", adapter);
        }
        adapter = new SocialPKVideoAdapter(getActivity());
        adapter.pageShowListener = pageShowListener;
        adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
            @Override
            public void onVideoSelected(VideoDataInfo video, Bitmap b, int position) {
                // The tapped position is handed to the player along with the download wrapper and
                // list type.
                CMVideoPlayerFragment.launch(PKVideoListFra.this.getActivity(), null, video, downloadWrapper, b,
                        listType, null, position, null, null, (byte)105, (byte)105);
                byte cardType = PostALGDataUtil.resolveItemType(video, (byte)0);
                // Recorded with source 105 and the card position computed for list "69".
                dataUtil.addSwipeData("PKVideoListFra",
                        105,
                        video.vid,
                        video.userId,
                        PostALGDataUtil.computeCardPosition(listType+"", position),
                        (byte)1,
                        PostALGDataUtil.getV(video),
                        PostALGDataUtil.getC(video),
                        cardType, (byte) 2);
            }
        };

        downloadWrapper = new VideoListDownloadWrapper();
        VideoListDownloadWrapper.addDataListener(listType + "", adapter);
        // A span of 1 gives one video per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setItemAnimator(null);

        recyclerView.setAdapter(adapter);
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData(true);
                    }
                });
        // Drops the listener from a previous view creation, since the retained RecyclerView would
        // otherwise call both.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                    int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads the next page when scrolling stops with the final item visible; with 6
                    // items that means index 5, and only if no load runs and more pages remain.
                    if (((GridLayoutManager) recyclerView.getLayoutManager())
                            .findLastVisibleItemPosition() == recyclerView
                            .getLayoutManager().getItemCount() - 1 && !loading && hasMore) {
                        adapter.lastCardStyle = 0;
                        adapter.notifyDataSetChanged();
                        loadData(false);
                    }
                }
                // Passes true when idle (state 0), false while dragging or settling.
                if (0 == newState) {
                    scheduleReport(true);
                } else {
                    scheduleReport(false);
                }
            }
        });

        return rootView;
    }

    /**
     * Start the loading process
     * @param flush true to reset the page version to 1 before loading
     */
    final void loadData(boolean flush) {
        if (loading) {
            return;
        }
        loading = true;

        // Flush sets the version for "69" back to 1 before it is read.
        if (flush) {
            HomePageDataMgr.getInstance().setConfigVersion(listType + "", 1);
        }
        int version = HomePageDataMgr.getInstance().getConfigVersion(listType + "");
        downloadWrapper.loadPkVideos(2, messageHandler, flush,
                version, listType + "", dataRequestCallback);
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * Handles only what code 101, and only while the activity is alive.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isActivityAlive()) {
                return;
            }
            if (msg.what == 101) {
                handleResult(msg);
            }
        }
    };

    /**
     * Success (resultCode 1) takes hasMore from the reply and sets style 1; any other code shows
     * the network toast and sets style 2. The empty text then depends on the adapter's count, e.g.
     * 0 items after a failed refresh shows it.
     */
    private void handleResult(Message msg) {
        refreshLayout.setRefreshing(false);
        loading = false;
        VideoListDownloadWrapper.MsgResultInfo result = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
        if (result.resultCode == 1) {
            adapter.lastCardStyle = 1;
            hasMore = result.hasMore;
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showResId(getContext(), R.string.network_unstable, Toast.LENGTH_SHORT);
            adapter.lastCardStyle = 2;
            adapter.notifyDataSetChanged();
        }
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (userVisible) {
            scheduleReport(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Live instances; cached tab data is dropped when the last one is destroyed
    private static int instanceCount = 0 ;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cached config is removed only when no data listener remains for "69", this is the
        // last instance, and no saved state is kept.
        instanceCount--;
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener(listType + "", adapter);
            if (VideoListDownloadWrapper.getDataListeners(listType + "") == null
                    && adapter != null && instanceCount == 0 && !hasSavedState) {
                // Removed under the adapter's tabId, followed by a notify on the adapter.
                HomePageDataMgr.getInstance().removeConfig(adapter.tabId);
                adapter.notifyDataSetChanged();
            }
        }

        // Discards pending replies so none reaches handleResult after onDestroy.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void reportData(PostALGDataUtil reportUtil) {
        if(recyclerView != null && adapter != null) {
            // Impressions and swipes come from the current scroll state and adapter list; swipes
            // go under tab "69" with source 105.
            reportUtil.addCardImpressions(recyclerView.getScrollState(), recyclerView, adapter.getVideoList(),  "PKVideoListFra");
            HomePageDataMgr.DataType DataType = HomePageDataMgr.DataType.HOME_PAGE;
            String tabId = "" + listType;
            reportUtil.addCardSwipes(tabId, recyclerView.getScrollState(), recyclerView, adapter.getVideoList(), 105, (byte)0, "PKVideoListFra");
        }
    }

    @Override
    public final void refresh() {
        // Only names the report page; no data is loaded.
        pageKey = "PKVideoListFra";
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override
    public final void refreshAdapterData() {
        // Style 1 is set without a notify, so it takes effect on the next bind.
        if (adapter != null)
            adapter.lastCardStyle = 1;
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public final void loadData() {
        // Queued on the view so the spinner turns on before a flush load; a load already in
        // progress makes loadData(true) return, and that load's own reply stops the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadData(true);
            }
        });
    }
}
