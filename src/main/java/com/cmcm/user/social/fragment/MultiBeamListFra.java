/*
 * Shows a two-column grid of videos for list type 70, fed page by page through
 * VideoListDownloadWrapper. onCreateView keeps the root view across view recreation, builds a
 * fresh adapter registered as the data listener for key "70", and routes pull-to-refresh and
 * scrolling to the last item into loadData. loadData sets the loading flag and asks the wrapper
 * for a page; the reply arrives at messageHandler or handleMessage2, and handleResult clears the
 * flag, updates hasMore, sets the adapter's lastCardStyle and toggles the empty text. A static
 * instance count together with the listener registry decides in onDestroy whether the tab's cached
 * config is dropped.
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
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.fra.HomeTabChildBaseFragment;
import com.cmcm.user.social.adapter.SocialBeamVideoAdapter;

/**
 * Two-column grid of multi-beam videos
 */
public class MultiBeamListFra extends HomeTabChildBaseFragment{
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    SocialBeamVideoAdapter adapter;
    private TextView emptyView;
    VideoListDownloadWrapper downloadWrapper;
    SwipeRefreshLayout refreshLayout;
    private long lastRequestTime;
    /**
     * True from loadData until handleResult runs; blocks both repeat refreshes and
     * scroll-triggered pages meanwhile.
     */
    boolean loading = false;
    /**
     * Updated only by a successful result, so a failure keeps the previous value and scroll
     * loading stays as it was.
     */
    boolean hasMore = true;
    /**
     * Used as the string key "70" for the listener registry, the config version and the reported
     * tab id.
     */
    int listType = 70;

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
        // Captured before inflation: a retained root brings back its RecyclerView with the spacing
        // decoration already attached, and adding another would stack the offsets.
        final boolean newRootView = rootView == null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_pkvideo_layout, container, false);
        }

        final View root = rootView;
        recyclerView = (RecyclerView) root.findViewById(R.id.pk_video_list);
        emptyView = (TextView) root.findViewById(R.id.pk_video_empty);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.pk_video_refresh);

        // The registry is static and keyed by "70", so the old adapter leaves before its
        // replacement registers.
        if (adapter != null) {
            VideoListDownloadWrapper.removeDataListener(listType + "", adapter);
        }
        adapter = new SocialBeamVideoAdapter(getContext());
        adapter.pageShowListener = pageShowListener;
        adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
            @Override
            public void onVideoSelected(VideoDataInfo video, Bitmap b, int position) {
                CMVideoPlayerFragment.launch(MultiBeamListFra.this.getActivity(), null, video, downloadWrapper,
                        b, listType, null, -1, null, null, (byte)102, (byte)102);
                byte cardType = PostALGDataUtil.resolveItemType(video, (byte)0);
                // Records the tap with source 102 and the card position computed for list "70".
                dataUtil.addSwipeData("MultiBeamListFra",
                        102,
                        video.vid,
                        video.userId,
                        PostALGDataUtil.computeCardPosition(listType+"", position),
                        (byte)2,
                        PostALGDataUtil.getV(video),
                        PostALGDataUtil.getC(video),
                        cardType, (byte) 2);

            }
        };
        downloadWrapper = new VideoListDownloadWrapper();
        VideoListDownloadWrapper.addDataListener(listType + "",
                adapter);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(null);
        if (newRootView) {
            recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(
                    DimenUtils.dpToPx(1.0f)));
        }

        recyclerView.setAdapter(adapter);
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData(true);
                    }
                });
        // The retained RecyclerView would otherwise keep the listener from the previous view
        // creation and call both.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                    int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 10 items, idling with index 9 visible requests the next page;
                    // lastCardStyle 0 is shown before the request goes out.
                    if (((GridLayoutManager) recyclerView.getLayoutManager())
                            .findLastVisibleItemPosition() == recyclerView
                            .getLayoutManager().getItemCount() - 1
                            && !loading && hasMore) {
                        adapter.lastCardStyle = 0;
                        adapter.notifyDataSetChanged();
                        loadData(false);
                    }
                }
                // 0 is SCROLL_STATE_IDLE, so the report is scheduled with true when scrolling
                // stops and false while it moves.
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
     *
     * @param flush true to reset the page version to 1 before loading
     */
    final void loadData(boolean flush) {
        if (loading){
            return;
        }
        loading = true;

        // A flush rewinds the stored version for "70" to 1; the value is then read back, so a
        // non-flush load uses whatever version is stored.
        if (flush) {
            HomePageDataMgr.getInstance().setConfigVersion(listType + "", 1);
        }
        int version = HomePageDataMgr.getInstance().getConfigVersion(listType + "");
        downloadWrapper.loadNineVideos(2, messageHandler, flush, version, listType + "", dataRequestCallback);
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * Replies with other what codes are ignored, as is any reply after the activity is gone.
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
     * Expects msg.obj to be a MsgResultInfo. resultCode 1 sets lastCardStyle 1 and hasMore; any
     * other code shows a toast and sets style 2. The empty text follows the adapter's item count
     * afterwards, so a failed first load shows it while a failed later page leaves the list
     * visible.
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
        // Unregisters first; the cached config for the tab is removed only when no listener
        // remains, this is the last instance, and no saved state is kept.
        instanceCount--;
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener(listType + "", adapter);
            if (VideoListDownloadWrapper.getDataListeners(listType + "") == null
                    && adapter != null && instanceCount == 0 && !hasSavedState) {
                // Drops the config stored under the adapter's tabId, then notifies the adapter.
                HomePageDataMgr.getInstance().removeConfig(adapter.tabId);
                adapter.notifyDataSetChanged();
            }
        }

        // Clears queued replies so handleResult cannot run after destruction.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public final void reportData(PostALGDataUtil reportUtil) {
        // Both reports use the live scroll state and the adapter's current video list, with tab
        // "70" and source 102 for swipes.
        if(recyclerView != null && adapter != null) {
            reportUtil.addCardImpressions(recyclerView.getScrollState(), recyclerView, adapter.getVideoList(),  "MultiBeamListFra");
            HomePageDataMgr.DataType DataType = HomePageDataMgr.DataType.HOME_PAGE;
            String tabId = "" + listType;
            reportUtil.addCardSwipes(tabId, recyclerView.getScrollState(), recyclerView, adapter.getVideoList(), 102, (byte)0, "MultiBeamListFra");
        }
    }

    @Override
    public final void refresh() {
        // Only sets the report page key; it starts no load.
        pageKey = "MultiBeamListFra";
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override
    public final void refreshAdapterData() {
        if (adapter != null)
            adapter.lastCardStyle = 1;
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public final void loadData() {
        // Runs later on the view's message queue. If a load is already running, loadData(true)
        // returns at once and that load's handleResult clears the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadData(true);
            }
        });
    }
}
