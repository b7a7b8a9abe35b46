/*
 * Shows a two-column, pull-to-refresh grid of audio items for channel key "112". It loads pages
 * through a VideoListDownloadWrapper and counts live instances so shared channel data can be
 * released. A refresh, the first loadData or a scroll near the bottom calls requestData, which
 * sets the loading flag and hands handler4 to the wrapper. The result comes back through handler4
 * (what 101) or handleMessage2 into handleLoadResult, which clears the flag, updates hasMore and
 * the adapter's videoLastOffset, and shows or hides the empty view. Scroll-state changes and
 * finished loads drive impression reporting through scheduleReport, and item taps open the player
 * and record a swipe event.
 */
package com.cmcm.user;

import android.app.Activity;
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

import com.cm.common.util.ToastUtils;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.adapter.AudioListAdapter;
import com.cmcm.user.fra.HomeTabChildBaseFragment;
import com.cmcm.util.LoaderMoreHelper;

public class AudioListFragment extends HomeTabChildBaseFragment {

    RecyclerView recyclerView;
    AudioListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * Set by requestData and cleared only in handleLoadResult. While it is true, refresh,
     * load-more and loadData skip new requests, so a result that never arrives leaves the list
     * unable to load again.
     */
    boolean loading = false;
    //是否还有更多更多
    boolean hasMore;
    /**
     * Captured in onAttach and used for the adapter, the grid layout manager and launching the
     * player, so it is null before attachment.
     */
    private Activity activity;

    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();

    /**
     * Shared by every instance: onCreate increments it and onDestroy decrements it, so onDestroy
     * can tell when the last live instance goes away before it drops the channel config.
     */
    private static int liveFragmentCount = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Messages are dropped once
     * the activity is gone, and only what == 101 is treated as a load result.
     */
    Handler handler4 = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isActivityAlive()) {
                return;
            }
            if (msg.what == 101) {
                handleLoadResult(msg);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveFragmentCount++;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so a second call returns it unchanged and the
        // listeners and adapter below are wired only once per instance.
        View root = rootView;
        if (root == null) {
            root = inflater.inflate(R.layout.fra_audio_list, container, false);
            rootView = root;
        } else {
            return rootView;
        }

        emptyView = (TextView) root.findViewById(R.id.empty_view);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is switched on explicitly only when the layout is a
        // MySwipeRefreshLayout.
        if(refreshLayout instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
            refreshLayout.setEnabled(true);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unless a request is already in flight, this sets the channel's config version
                // back to 1 and asks for a fresh first page with that version.
                if (!loading) {
                    HomePageDataMgr.getInstance().setConfigVersion("112", 1);
                    requestData(true, HomePageDataMgr.getInstance().getConfigVersion("112"));
                }
            }
        });
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dp2px(1.0F)));
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        // With no item animator, the frequent notifyDataSetChanged calls apply without animation.
        recyclerView.setItemAnimator(null);


        adapter = new AudioListAdapter(activity);
        adapter.pageShowListener = pageShowListener;
        adapter.listener = videoAdapterListener;

        recyclerView.setAdapter(adapter);

        // Registers the adapter as a data listener for "112". onDestroy removes it, and whether
        // listeners remain decides if the config is released.
        VideoListDownloadWrapper.addDataListener("112", adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The idle state passes true to scheduleReport and any other scroll state passes
                // false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleReport(true);
                } else {
                    scheduleReport(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page when no request is running, the last result said more exists
                // and the list is near its end. videoLastOffset is set to 0 and the adapter
                // redrawn before the request goes out.
                if (!loading && hasMore && LoaderMoreHelper.isNearBottom(AudioListFragment.this.recyclerView)) {
                    adapter.videoLastOffset = 0;
                    adapter.notifyDataSetChanged();
                    requestData(false, HomePageDataMgr.getInstance().getConfigVersion("112"));
                }
            }
        });

        return root;
    }

    public final void requestData(boolean isFresh, int count) {
        if (loading) {
            return;
        }

        loading = true;
        // The handler is passed along so the wrapper can post the result back to it;
        // dataRequestCallback is inherited from the base class.
        downloadWrapper.loadAudioList("112", isFresh, count, handler4, dataRequestCallback);
    }

    /**
     * Runs for every load result, success or failure. It clears the loading flag and spinner first
     * so new requests are allowed again. It then sets videoLastOffset to 1 on success, taking
     * hasMore from the result, or to 2 on failure with a network toast, redrawing after each
     * change.
     */
    private void handleLoadResult(Message msg) {
        loading = false;
        refreshLayout.setRefreshing(false);
        adapter.videoLastOffset = 1;
        adapter.notifyDataSetChanged();
        // msg.obj must be a MsgResultInfo; any other object throws ClassCastException here.
        VideoListDownloadWrapper.MsgResultInfo info = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;

        if (info.resultCode == 1){
            adapter.videoLastOffset = 1;
            hasMore = info.hasMore;
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showResId(getContext(), R.string.network_unstable, 0);

            adapter.videoLastOffset = 2;
            adapter.notifyDataSetChanged();
        }

        // The empty view follows the item count after the result. For example, a failed first load
        // with 0 items shows it, while a failed next page over existing items hides it.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Impressions are reported only while the tab is visible to the user.
        if (userVisible) {
            scheduleReport(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        liveFragmentCount--;
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("112", adapter);
            // The channel config is removed only when no data listeners remain for "112", no other
            // instance is alive and no saved state is pending.
            if (VideoListDownloadWrapper.getDataListeners("112") == null && adapter != null) {
                if (liveFragmentCount == 0 && !hasSavedState) {
                    HomePageDataMgr.getInstance().removeConfig("112");
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override
    public final void refreshAdapterData() {
        // Sets the adapter state to 1 without notifying the adapter.
        if (adapter != null) {
            adapter.videoLastOffset = 1;
        }
    }

    private AbsRecyclerViewAdapter.VideoAdapterListener videoAdapterListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {

        @Override
        public void onVideoSelected(VideoDataInfo element, Bitmap coverBitmap, int position) {
            // Taps on a null item or one without a video source are ignored.
            if (element != null && !TextUtils.isEmpty(element.videoSource)) {
                final int channelID = 112;
                CMVideoPlayerFragment.launch(activity, null, element, downloadWrapper, coverBitmap, channelID, null, -1, null, null, (byte) 112,
                        (byte) 112);
                byte itemType = PostALGDataUtil.resolveItemType(element, (byte) 0);
                int location = 2;
                // rankScore is narrowed to a short, so values above 32767 wrap: 40000 becomes
                // -25536. The location is fixed at 2 and the channel at 112.
                dataUtil.addSwipeData("AudioListFragment", channelID, element.vid, element.userId, (short) element.rankScore,
                            (byte) location, PostALGDataUtil.getV(element), PostALGDataUtil.getC(element), itemType, (byte) 2);

            }
        }
    };

    @Override
    public final void reportData(PostALGDataUtil reporter) {
        // Skipped until the view and adapter exist. It reports card impressions and then card
        // swipes for the same cards and scroll state.
        if (recyclerView != null && adapter != null) {
            //print feature
            reporter.addCardImpressions(recyclerView.getScrollState(), recyclerView, AudioListAdapter.getHomeCards(), "AudioListFragment");
            HomePageDataMgr.DataType type = HomePageDataMgr.DataType.HOME_PAGE;
            //print normal
            reporter.addCardSwipes("112", recyclerView.getScrollState(), recyclerView, AudioListAdapter.getHomeCards(), 0, (byte) 0, "AudioListFragment");
        }
    }

    @Override
    public final void refresh() {
        // Only sets pageKey; no data is reloaded here.
        pageKey = "AudioListFragment";
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public final void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // Result messages arriving through the base class take the same path as handler4's,
        // through handleLoadResult.
        handleLoadResult(msg);
    }

    @Override
    public final void loadData() {
        // Posted to the refresh layout so the spinner and request run on the UI thread after
        // current work. refreshLayout must already exist, meaning onCreateView has run.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);

                if (!loading) {
                    HomePageDataMgr.getInstance().setConfigVersion("112", 1);
                    requestData(true, HomePageDataMgr.getInstance().getConfigVersion("112"));
                }
            }
        });
    }

}
