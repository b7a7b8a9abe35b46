/*
 * Shows one game category's videos in a two-column grid and pages them in through
 * VideoListDownloadWrapper. Pull-to-refresh, a RefreshEvent from EventBus and loadData all go
 * through updateContent, which starts a fresh load. Reaching the last item after the list comes to
 * rest asks for the next page. Results come back through handler2 (code 101) or handleMessage2,
 * and handleLoadResult sets adapter.loadState, clears the shared loading flag and spinner, and
 * toggles the empty view. Lifecycle and visibility changes report enter and leave actions through
 * reportAction, and a tapped card may show WatchAlertDialog before the player opens.
 */
package com.cmcm.record.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.BottomItemOffsetDecoration;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.event.RefreshEvent;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.dialog.WatchAlertDialog;
import com.cmcm.user.fra.HomeTabChildBaseFragment;

import de.greenrobot.event.EventBus;

/**
 * 游戏的其中一个分类的视频Fragment
 */
public class GameVideoSubFragment extends HomeTabChildBaseFragment {
    /**
     * Read from the "gtype" argument. GameType.homeTagForType turns it into the tag used for the
     * data listener, the config version and the player launch.
     */
    int gameType;
    private String gameName;
	public final boolean isPreloadable() {
		return true;
	}

    SwipeRefreshLayout refreshLayout;
    private TextView noResultView;

    private RecyclerView recyclerView;
    GameVideoAdapter adapter;


    /**
     * Page index handed to loadGameVideos with each request.
     */
    private int pageIndex2;

    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
    /**
     * Set by loadVideos and cleared only in handleLoadResult. While it is true, both loadVideos
     * and updateContent return at once, so only one request runs at a time.
     */
    private boolean loading = false;
    /**
     * Set from !hasMore in applyResult and reset to false by updateContent. While it is true,
     * reaching the last item loads nothing more.
     */
    boolean reachedEnd = false;
    /**
     * Last state seen by the scroll listener. It is passed to postALGDataUtil in reportData.
     */
    int scrollState;

    /**
     * The two values are stored under "gtype" and "game_name" and read back in onCreate.
     * setUserVisibleHint also reads "gtype" before the fragment is created.
     */
    public static GameVideoSubFragment newInstance(int gameType, String gameName) {
        GameVideoSubFragment fra = new GameVideoSubFragment();
        Bundle args = new Bundle();
        args.putInt("gtype", gameType);
        args.putString("game_name", gameName);
        fra.setArguments(args);
        return fra;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive RefreshEvent. onDestroy undoes it.
        EventBus.getDefault().register(this);
        gameType = getArguments().getInt("gtype", 0);
        gameName = getArguments().getString("game_name", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView. Views and listeners are built only on the first
        // call, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_game_video_sub, container, false);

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
            adapter = new GameVideoAdapter(activity, gameType, 1);
            adapter.pageShowListener = pageShowListener;
            adapter.listener = videoListener;
            // The adapter is registered under this type's home tag. onDestroy removes it with the
            // same tag.
            VideoListDownloadWrapper.addDataListener(GameType.homeTagForType(gameType),adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            recyclerView.addItemDecoration(new BottomItemOffsetDecoration());
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    scrollState = newState;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The cast works because GridLayoutManager extends LinearLayoutManager.
                        int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        int totalItemCout = recyclerView.getLayoutManager().getItemCount();
                        // Example with 10 items: the last visible index 9 equals 10 - 1, so the
                        // next page loads unless reachedEnd is set. loadState 0 marks the pending
                        // load.
                        if (lastVisibleItem == totalItemCout - 1 && !reachedEnd) {
                            //滑动到底部了
                            adapter.loadState = 0;
                            adapter.notifyDataSetChanged();
                            // refresh=false asks for the next page, using the tag's current config
                            // version as cmd.
                            loadVideos(false, HomePageDataMgr.getInstance().getConfigVersion(GameType.homeTagForType(gameType)));
                        }

                        // The report is scheduled with true only once scrolling stops, and with
                        // false for any other state.
                        scheduleReport(true);
                    } else {
                        scheduleReport(false);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            noResultView = (TextView) rootView.findViewById(R.id.video_game_no_result);
        }

        return rootView;
    }

    /**
     * A call made while a request is in flight is dropped, not queued. The result is posted to
     * handler2.
     */
    public final void loadVideos(boolean refresh, int cmd){
        if (loading) {
            return;
        }
        loading = true;
        downloadWrapper.loadGameVideos(handler2,refresh,cmd,gameType,pageIndex2,dataRequestCallback);
    }

    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Results that arrive after the activity is gone are discarded.
            if (!isActivityAlive()) {
                return;
            }

            switch (msg.what) {
                case 101:
                    handleLoadResult(msg);
                    break;
                default:
                    break;
            }
        }
    };

    private void handleLoadResult(Message msg) {
        // The dialog shown by loadData is dismissed before any early return.
        dismissLoadingDialog();

        if (null == msg || null == msg.obj) {
            return;
        }

        VideoListDownloadWrapper.MsgResultInfo msgResultInfo = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
        // With no data, loading is released here and the result-code branches below are skipped.
        // Otherwise only code 1 counts as success. Every path clears loading and the refresh spinner.
        if (null == msgResultInfo.data) {
            if (msgResultInfo.refresh) {
                ToastUtils.showResId(activity, R.string.tips_network_error, Toast.LENGTH_SHORT);
            }
            // loadState takes three values here: 0 is set before a bottom-of-list load, 1 on
            // success and 2 on any failure.
            adapter.loadState = 2;
            adapter.notifyDataSetChanged();
            loading = false;
            refreshLayout.setRefreshing(false);
        } else if (msgResultInfo.resultCode == 1) {
            // applyResult returns false only when the fragment has no activity or a
            // ClassCastException is caught.
            boolean result = applyResult(msgResultInfo);
            if (!result) {
                adapter.loadState = 2;
                adapter.notifyDataSetChanged();
                if (msgResultInfo.refresh) {
                    if (null != getActivity())
                        ToastUtils.showResId(activity, R.string.tips_network_error, Toast.LENGTH_SHORT);
                }
            }
            loading = false;
            refreshLayout.setRefreshing(false);
        } else {
            adapter.loadState = 2;
            adapter.notifyDataSetChanged();
            if (msgResultInfo.refresh) {
                ToastUtils.showResId(activity, R.string.tips_network_error, Toast.LENGTH_SHORT);
            }
            loading = false;
            refreshLayout.setRefreshing(false);
        }

        // This check runs after every outcome, so the empty view follows the adapter's item count.
        if (adapter.getItemCount() == 0) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.GONE);
        }
        // A report is scheduled only while the tab is actually showing.
        if(isTabShowing()){
            scheduleReport(true);
        }
    }

    private boolean applyResult(VideoListDownloadWrapper.MsgResultInfo msgResultInfo){
        try {
            if(null == getActivity()) {
                return false;
            }
            // hasMore false sets reachedEnd to true, which stops bottom-of-list loads until
            // updateContent clears it.
            reachedEnd = !msgResultInfo.hasMore;
            adapter.loadState = 1;
            adapter.notifyDataSetChanged();
            return true;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Once the user confirms the dialog, this stays false for the fragment's lifetime, so later
     * taps skip the alert even on network type 0.
     */
    private boolean showWatchAlert = true;
    AbsRecyclerViewAdapter.VideoAdapterListener videoListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override
        public void onVideoSelected(final VideoDataInfo info, final Bitmap image, final int position) {

            // 网络类型为0时先弹出提示框
            if (showWatchAlert && NetworkUtil.getNetworkType(GameVideoSubFragment.this.getActivity()) == 0) {
                final WatchAlertDialog dialog = new WatchAlertDialog(GameVideoSubFragment.this.getActivity());
                dialog.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel and close dismiss the dialog without launching anything and leave
                        // showWatchAlert set.
                        if (v.getId() == R.id.txt_cancel || v.getId() == R.id.img_close) {
                            dialog.dismiss();
                            return;
                        }

                        dialog.dismiss();
                        showWatchAlert = false;
                        // With an empty source, nothing is launched or reported, but
                        // showWatchAlert has already been cleared.
                        if (TextUtils.isEmpty(info.videoSource)) {
                            return;
                        }

                        // The two launch variants differ only in the extra byte arguments, chosen
                        // by whether the host is the main activity.
                        if (ApplicationDelegate.getInstance().isMainActivity((Context) activity)) {
                            CMVideoPlayerFragment.launch(activity, null, info, downloadWrapper, image, 18, null, -1, GameType.homeTagForType(gameType), null, (byte) 4, (byte) 4);
                        } else {
                            CMVideoPlayerFragment.launch(activity, null, info, downloadWrapper, image, 18, null, -1, GameType.homeTagForType(gameType), null, (byte) 0, (byte) 0);
                        }
                        reportAction(2, info.vid, info.userId);
                    }
                };
                dialog.show();
            } else {
                // Without the dialog, the same empty-source check applies before launching.
                if (TextUtils.isEmpty(info.videoSource)) {
                    return;
                }

                if (ApplicationDelegate.getInstance().isMainActivity((Context) activity)) {
                    CMVideoPlayerFragment.launch(activity, null, info, downloadWrapper, image, 18, null, -1, GameType.homeTagForType(gameType), null, (byte) 4, (byte) 4);
                } else {
                    CMVideoPlayerFragment.launch(activity, null, info, downloadWrapper, image, 18, null, -1, GameType.homeTagForType(gameType), null, (byte) 0, (byte) 0);
                }
                reportAction(2, info.vid, info.userId);
            }

            // In the dialog branch this runs right after show(), before the user chooses, so the
            // tap is recorded even if the dialog is cancelled. The card position is computed from
            // the tag and the adapter position.
            if (null != info) {
                try {
                    dataUtil.addSwipeData("GameVideoSubFragment and gameName = " + gameName, 16, info.vid, info.userId, PostALGDataUtil.computeCardPosition(GameType.homeTagForType(gameType), position), (byte) 2, PostALGDataUtil.getV(info), PostALGDataUtil.getC(info), (byte) 5, (byte) 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (isTabShowing()) {
            // Act 1 marks the tab becoming visible, act 2 marks a video launch and act 3 marks it
            // leaving.
            reportAction(1, "0", "0");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isTabShowing()) {
            reportAction(3, "0", "0");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            // The adapter's data is reset only when no saved state was recorded.
            if (!hasSavedState) {
                adapter.refreshData();
                adapter.notifyDataSetChanged();
            }
        }

        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener(GameType.homeTagForType(gameType),adapter);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisibleHint) {
        // Both values are captured before super updates the visibility state, so the comparison
        // sees the old state.
        final boolean changed = this.userVisible != isUserVisibleHint;
        final boolean prevVisible = userVisible;
        super.setUserVisibleHint(isUserVisibleHint);

        // Before creation, the hint is only recorded, and only for a nonzero type. No reports are
        // sent.
        if (!hasCreated) {
            int type = getArguments().getInt("gtype", 0);
            if(type !=0){
                this.userVisible = isUserVisibleHint;
            }
            return;
        }
        if (!changed) {
            return;
        }
        // Going from visible to hidden reports act 3. isTabShowing then decides whether act 1
        // follows.
        if (prevVisible && !userVisible) {
            reportAction(3, "0", "0");
        }
        if (isTabShowing()) {
            reportAction(1, "0", "0");
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        // Same order as setUserVisibleHint: capture the old state first, then update it.
        final boolean changed = this.selected != selected;
        final boolean prevVisible = userVisible;
        super.setSelected(selected);

        if (!changed) {
            return;
        }
        // The fragment counts as visible only when it is both selected and has the user-visible
        // hint.
        userVisible = selected && getUserVisibleHint();
        if (prevVisible && !userVisible) {
            reportAction(3, "0", "0");
        }
        if (isTabShowing()) {
            reportAction(1, "0", "0");
        }
    }

    private void reportAction(int act, String vid, String userid) {
        // Nothing is reported until the adapter exists and a game name was supplied.
        if (adapter == null || TextUtils.isEmpty(gameName)) {
            return;
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_game_channel")
                .putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("gameid", gameType);
        tracer.put("act", act);
        // Position is the furthest card the adapter has bound, so reports follow how far the list
        // was seen.
        tracer.put("position", adapter.maxPosition);
        tracer.put("source", 1);
        tracer.putString("vid", vid)
                .putString("gamename", gameName)
                .putString("userid3", userid)
                .report();
    }

    @Override
    public final void reportData(final PostALGDataUtil postALGDataUtil) {
        try {
            if (recyclerView != null && adapter != null && postALGDataUtil != null && !TextUtils.isEmpty(gameName)) {
                // Impressions and swipes are both computed from the current scroll state and card
                // list. Any exception is printed and dropped.
                postALGDataUtil.addCardImpressions(scrollState, recyclerView, adapter.getCardList(), "GameVideoSubFragment = " + gameName);
                HomePageDataMgr.DataType type = HomePageDataMgr.DataType.HOME_PAGE;
                postALGDataUtil.addCardSwipes(adapter.tag, scrollState, recyclerView, adapter.getCardList(), 16, (byte) 5, "GameVideoSubFragment = " + gameName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void refresh() {
        // Only the page key is updated here. No data is reloaded.
        pageKey = "GameVideoSubFragment = " + gameName;
    }

    /**
     * For example, gameName "x" gives "home_game_x".
     */
    public final String getStatName() {
        return "home_game_" + gameName;
    }

    public void onEventMainThread(RefreshEvent event) {
        if (event == null || !isActivityAlive() || recyclerView == null || refreshLayout == null) {
            return;
        }

        // An event that arrives while a refresh is already running is ignored, which avoids a
        // second request. Otherwise the list scrolls to the top and reloads.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            recyclerView.scrollToPosition(0);
            updateContent();
        }
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override
    public final void refreshAdapterData() {
        if(adapter != null) {
            // Only the state field is set. No notify call follows.
            adapter.loadState = 1;
        }
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public final void handleMessage2(Message msg){
        super.handleMessage2(msg);
        // Sends a result into the same handling as handler2, without handler2's activity-alive
        // check.
        handleLoadResult(msg);
    }



    final void updateContent() {
        if (loading) {
            return;
        }

        // Clearing reachedEnd lets bottom-of-list loading resume after a refresh.
        reachedEnd = false;
        // The config version for the tag is reset to 1, so a refresh request always carries cmd 1.
        HomePageDataMgr.getInstance().setConfigVersion(GameType.homeTagForType(gameType), 1);
        loadVideos(true, HomePageDataMgr.getInstance().getConfigVersion(GameType.homeTagForType(gameType)));
    }

    @Override
    public final void loadData() {
        // Posting runs the work on the view's message queue, where it shows the dialog and spinner
        // and then loads.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                refreshLayout.setRefreshing(true);
                updateContent();
            }
        });
    }

}
