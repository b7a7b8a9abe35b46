/*
 * Shows a two-column grid of videos for one game type and pages its data through a
 * VideoListDownloadWrapper, whose results arrive as message 105 on messageHandler. The first load,
 * posted after the views are built, and each pull-to-refresh reset the paging version to 1 and
 * request a fresh page. For game type 0 they also query a channel banner, then store it in or
 * remove it from HomePageDataMgr and redraw. Scrolling to the last item while more data exists
 * fetches the next page. The loading flag allows one request at a time: fetchVideos sets it, and
 * only the handler clears it. Visibility and lifecycle changes send tracer events and schedule
 * impression reports.
 */
package com.cmcm.record.game;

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

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NearbyItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BannerCard;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.dialog.WatchAlertDialog;
import com.cmcm.user.fra.PostALGBaseFrag;
import com.cmcm.user.message.QueryChannelBannerMessage;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.torrovex.tasksystem.banner.BannerData;
import com.live.royal.R;

public class GameVideoFra extends PostALGBaseFrag {

    /**
     * Shared by the views, the message handler and the click listener, and registered with
     * VideoListDownloadWrapper as a data listener under key "18".
     */
    GameVideoAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The same wrapper fetches the pages and is handed to the player on launch.
     */
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapperImpl();

    /**
     * Set by fetchVideos and cleared only when messageHandler gets message 105. While it is set,
     * both requestData and fetchVideos return without doing anything.
     */
    private boolean loading = false;
    /**
     * Cached, so onCreateView builds and wires the views only once; later calls reuse them and
     * only call requestData(0).
     */
    private View rootView;
    
    SwipeRefreshLayout refreshLayout;
    private TextView noResultView;
    /**
     * Read from the "gtype" argument. GameType.tagForType maps it to the key used with
     * HomePageDataMgr, and only type 0 requests banners.
     */
    int gameType;
    private String gameName;

    /**
     * Latest scroll state from the listener, passed to impression and swipe reporting.
     */
    int scrollState;

    /**
     * Copied from the host's sourceType. A value of 1 adds a search-source report on each click.
     */
    private int fromType;

    /**
     * startPage and viewType are set only when the host is GameVideoListActivity and stay 0
     * otherwise. Both are passed on to the player.
     */
    private byte startPage;
    private byte viewType;

    /**
     * Set from the last successful page's hasMore and cleared by requestData; while it is true,
     * scrolling to the end fetches nothing.
     */
    boolean noMore = false;
    private boolean visibleToUser = false;
    /**
     * Set at the end of onCreate; until then setUserVisibleHint does nothing beyond the superclass
     * call.
     */
    private boolean created = false;
    private boolean paused = false;

    /**
     * Stores the type and name under "gtype" and "game_name"; onCreate reads them back with
     * defaults 0 and "".
     */
    public static GameVideoFra newInstance(int type, String key) {
        GameVideoFra fra = new GameVideoFra();
        Bundle bundle = new Bundle();
        bundle.putInt("gtype", type);
        bundle.putString("game_name", key);
        fra.setArguments(bundle);
        return fra;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.gameType = this.getArguments().getInt("gtype", 0);
        this.gameName = this.getArguments().getString("game_name", "");
        // The source type, start page and view type come only from a GameVideoListActivity host.
        if (getActivity() instanceof GameVideoListActivity) {
            this.fromType = ((GameVideoListActivity) getActivity()).sourceType;
            startPage = getActivity().getIntent().getByteExtra("lm_view_start_page", (byte) 0);
            viewType = 11;
        }
        created = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_video_game, container, false);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            if (refreshLayout instanceof MySwipeRefreshLayout) {
                ((MySwipeRefreshLayout) refreshLayout).setEnabled(true);
                ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
            }
            // A pull-to-refresh reloads the first page with from = 1 and, for game type 0, asks
            // for the banner unless a banner request is already in flight.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestData(1);
                    if (gameType == 0 && !bannerRequesting) {
                        // The flag is set before the message is sent so that repeated refreshes do
                        // not queue duplicate banner queries. It is cleared as soon as any result
                        // comes back.
                        bannerRequesting = true;
                        QueryChannelBannerMessage msg = new QueryChannelBannerMessage(3, new AsyncActionCallback() {
                            @Override
                            public void onResult(final int i, final Object o) {
                                bannerRequesting = false;
                                // The result is handled on the main thread because it changes the
                                // adapter.
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isActivityAlive()) {
                                            return;
                                        }
                                        // Only result code 1 carrying BannerData changes anything;
                                        // any other result leaves the current banner card as it
                                        // is.
                                        if (1 == i && null != o && (o instanceof BannerData)) {
                                            BannerData data = (BannerData) o;
                                            // A non-empty banner list is stored as the banner card
                                            // for this type's tag; a null or empty list removes
                                            // the card, so the redrawn grid drops the banner.
                                            if (null != data.data && !data.data.isEmpty()) {
                                                HomePageDataMgr.getInstance().setBannerCard(GameType.tagForType(gameType), data);

                                            } else {
                                                HomePageDataMgr.getInstance().removeBannerCard(GameType.tagForType(gameType));
                                            }
                                            adapter.notifyDataSetChanged();
                                            RecyclerViewBanner.reportBannerEvent(3, 1, "");
                                        }
                                    }
                                });

                            }
                        });
                        HttpManager.getInstance().send(msg);
                    }
                }
            });
            recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
            adapter = new GameVideoAdapter(activity, gameType, 0);
            adapter.listener = itemClickListener;
            // Removed with the same key "18" in onDestroy; 18 is also the source number given to
            // CMVideoPlayerFragment.launch.
            VideoListDownloadWrapper.addDataListener("18", adapter);


            // GridLayoutManager is a LinearLayoutManager, which the cast in the scroll listener
            // depends on.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new NearbyItemOffsetDecoration());
            // With no item animator, the frequent notifyDataSetChanged calls redraw without change
            // animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);

            // Runs from the layout's message queue, after this method returns. It shows the
            // spinner and makes the same page and banner requests as pull-to-refresh.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    // The synchronous requestData(0) at the end of onCreateView runs first and
                    // sets loading. This call therefore returns at once while that request is
                    // still pending.
                    requestData(1);
                    if (gameType == 0 && !bannerRequesting) {
                        bannerRequesting = true;
                        QueryChannelBannerMessage msg = new QueryChannelBannerMessage(3, new AsyncActionCallback() {
                            @Override
                            public void onResult(final int i, final Object o) {
                                bannerRequesting = false;
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isActivityAlive()) {
                                            return;
                                        }
                                        if (1 == i && null != o && (o instanceof BannerData)) {
                                            BannerData data = (BannerData) o;
                                            if (null != data.data && !data.data.isEmpty()) {
                                                HomePageDataMgr.getInstance().setBannerCard(GameType.tagForType(gameType), data);

                                            } else {
                                                HomePageDataMgr.getInstance().removeBannerCard(GameType.tagForType(gameType));
                                            }
                                            adapter.notifyDataSetChanged();
                                            RecyclerViewBanner.reportBannerEvent(3, 1, "");
                                        }
                                    }
                                });

                            }
                        });
                        HttpManager.getInstance().send(msg);
                    }
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    scrollState = newState;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Next-page check when scrolling stops. For example, with 20 items, a last
                        // visible position of 19 and noMore false, a fetch starts.
                        int lastitem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        if (lastitem == recyclerView.getLayoutManager().getItemCount() - 1 && !noMore) {
                            // loadState is 0 before a next-page fetch, 1 after a successful page
                            // and 2 after a failure; the adapter is redrawn after each change.
                            adapter.loadState = 0;
                            adapter.notifyDataSetChanged();
                            // The next page starts from HomePageDataMgr's current config version
                            // for this tag, with from = 4 and refresh false.
                            fetchVideos(false, HomePageDataMgr.getInstance().getConfigVersion(GameType.tagForType(gameType)), 4);
                        }
                        // A report is scheduled with true only once scrolling stops, and with
                        // false while it moves.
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
        // Runs on every onCreateView, including when the cached views are reused; requestData
        // ignores it while a load is pending.
        requestData(0);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends act 1 (show) on resume, but only when the fragment is visible and not paused.
        if (isVisibleAndActive()) {
            reportAction(1, "0", "0");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter drops its data and is redrawn before its listener is removed.
            adapter.refreshData();
            adapter.notifyDataSetChanged();
        }
        if (downloadWrapper != null) {
            // Uses the same key "18" as the registration in onCreateView.
            VideoListDownloadWrapper.removeDataListener("18", adapter);
        }
    }

    /**
     * Starts a full reload: it clears noMore, resets the version to 1, and fetches with refresh
     * true and start 1. The from value is passed through unchanged.
     */
    private void requestData(int from) {
        if (loading) {
            return;
        }
        noMore = false;

        HomePageDataMgr.getInstance().setConfigVersion(GameType.tagForType(gameType), 1);
        fetchVideos(true, HomePageDataMgr.getInstance().getConfigVersion(GameType.tagForType(gameType)), from);
    }

    /**
     * The wrapper answers through messageHandler with message 105 carrying a MsgResultInfo.
     */
    public final void fetchVideos(boolean refresh, int start, int from) {

        if (loading) {
            return;
        }

        // Set before the wrapper is called, so a second call made before the reply arrives is
        // ignored.
        loading = true;
        downloadWrapper.onPageEvent(messageHandler, refresh, start, from, gameType, fromType);
    }

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isActivityAlive()) {
                return;
            }
            switch (msg.what) {
                case 105: {
                    if (msg != null && msg.obj != null) {
                        VideoListDownloadWrapper.MsgResultInfo info = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                        // Null data is handled as a failure, the same as a result code other
                        // than 1.
                        switch (info.data == null ? 0 : info.resultCode) {
                            case 1:
                                // handleResult returns false only when the activity is gone or a
                                // ClassCastException is thrown. The page is then shown as failed,
                                // with a toast for refreshes.
                                if (!handleResult(info)) {
                                    adapter.loadState = 2;
                                    adapter.notifyDataSetChanged();
                                    if (info.refresh && getActivity() != null) {
                                        ToastUtils.showResId(activity, R.string.tips_network_error, 0);
                                    }
                                }
                                // loading is cleared and the spinner stopped on both success and
                                // failure, which allows the next request.
                                loading = false;
                                refreshLayout.setRefreshing(false);
                                break;
                            default:
                                adapter.loadState = 2;
                                adapter.notifyDataSetChanged();
                                if (info.refresh) {
                                    ToastUtils.showResId(activity, R.string.tips_network_error, 0);
                                }
                                loading = false;
                                refreshLayout.setRefreshing(false);
                                break;
                        }
                        // The empty view shows when the adapter has no items, or exactly one item
                        // whose first card has index 1020.
                        if (adapter.getItemCount() == 0 || (adapter.getItemCount() == 1 && adapter.getCardList().size() > 0 && ((CardDataBO) adapter.getCardList().get(0)).index == 1020)) {
                            noResultView.setVisibility(View.VISIBLE);
                        } else {
                            noResultView.setVisibility(View.GONE);
                        }
                        // Impressions of the new data are scheduled only while the user can see
                        // the page.
                        if (visibleToUser) {
                            scheduleReport(true);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * On success, stores whether more pages exist and puts the adapter into load state 1.
     */
    private boolean handleResult(VideoListDownloadWrapper.MsgResultInfo info) {
        try {
            if (getActivity() == null) {
                return false;
            }
            noMore = !info.hasMore;
            adapter.loadState = 1;
            adapter.notifyDataSetChanged();
            return true;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isVisibleAndActive()) {
            // Sends act 3 (end watching) on stop if the fragment was visible and active.
            reportAction(3, "0", "0");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!created) {
            return;
        }
        // BannerCard.BannerCardHolder
        if (adapter != null && adapter.getItemCount() > 0) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
            if (holder instanceof BannerCard.BannerCardHolder) {
                ((BannerCard.BannerCardHolder) holder).setPlaying(isVisibleToUser);
            }
        }
        // An unchanged hint sends no event, so show and end events are not repeated.
        if (this.visibleToUser == isVisibleToUser) {
            return;
        }
        boolean before = isVisibleAndActive();
        this.visibleToUser = isVisibleToUser;
        // For example, a change from visible to hidden while not paused gives before true and
        // after false, so act 3 is sent. Every other change, such as hidden to visible, sends act
        // 1.
        if (before && !isVisibleAndActive()) {
            reportAction(3, "0", "0");
        } else {
            reportAction(1, "0", "0");
        }
    }

    private boolean isVisibleAndActive() {
        return this.visibleToUser && !paused;
    }

    @Override
    public final void reportData(PostALGDataUtil dataUtil) {
        // Does nothing until onCreateView has built the list and adapter.
        if (this.recyclerView == null || this.adapter == null) {
            return;
        }
        // The same label string is used as the page key in refresh and for the swipe data recorded
        // on clicks.
        dataUtil.addCardImpressions(scrollState, this.recyclerView, adapter.getCardList(), "GameVideoFra and gameName = " + gameName);
        HomePageDataMgr.DataType type = HomePageDataMgr.DataType.HOME_PAGE;
        dataUtil.addCardSwipes(adapter.tag, scrollState,
                this.recyclerView, adapter.getCardList(), 8, (byte) 5, "GameVideoFra and gameName = " + gameName);
    }

    @Override
    public final void refresh() {
        // Only sets the page key; no data is reloaded.
        this.pageKey = "GameVideoFra and gameName = " + gameName;
    }

    /**
     * 1： 展示
     * 2： 点击
     * 3： 结束观看
     *
     * @param type     reportfrom
     * @param video_id vid
     * @param author   userid
     */
    private void reportAction(int type, String video_id, String author) {
        // Nothing is reported while gameName is empty (the default when no "game_name" argument is
        // given) or before the adapter exists.
        if (adapter != null && !TextUtils.isEmpty(gameName)) {
            BaseTracer tracer = new BaseTracerImpl("kewl_game_channel").putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("gameid", gameType);
            tracer.put("act", type);

            // The adapter's maxPosition is sent as the position.
            tracer.put("position", adapter.maxPosition);

            tracer.put("source", 2);
            tracer.putString("vid", video_id).putString("gamename", gameName).putString("userid3", author).report();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    AbsRecyclerViewAdapter.VideoAdapterListener itemClickListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        // Launches the player for a tapped video and reports the click. Swipe data is recorded on
        // every tap, even when the dialog appears and is then cancelled.
        @Override
        public void onVideoSelected(final VideoDataInfo info, final Bitmap thumbnail, final int position) {
            // While showWatchAlert is set and NetworkUtil reports network type 0, a
            // WatchAlertDialog must be confirmed before playback.
            if (showWatchAlert && NetworkUtil.getNetworkType(getActivity()) == 0) {
                final WatchAlertDialog dialog = new WatchAlertDialog(getActivity());
                dialog.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel and close views only dismiss the dialog. Any other clicked
                        // view confirms: it clears showWatchAlert, so later taps skip the dialog,
                        // then launches the player and reports.
                        switch (v.getId()) {
                            case R.id.txt_cancel:
                            case R.id.img_close:
                                dialog.dismiss();
                                break;
                            default:
                                dialog.dismiss();
                                showWatchAlert = false;
                                // The player launches only when the video has a non-empty source,
                                // but the click is still reported.
                                if (!TextUtils.isEmpty(info.videoSource)) {
                                    CMVideoPlayerFragment.launch(activity, null, info, downloadWrapper, thumbnail, 18, null, -1, GameType.tagForType(gameType), null, startPage, viewType);
                                }

                                if (isActivityAlive() && getActivity() instanceof GameVideoListActivity) {
                                    // A search-source report is added only when the fragment was
                                    // opened with source type 1 and the video id and user id are
                                    // both present.
                                    if (fromType == 1 && !TextUtils.isEmpty(info.vid) && !TextUtils.isEmpty(info.userId)) {
                                        SearchDataReporter.reportSearchSource(2, "3", info.vid, info.userId);
                                    }
                                    reportAction(2, info.vid, info.userId);
                                }
                                break;
                        }
                    }
                };
                dialog.show();
            } else {
                if (!TextUtils.isEmpty(info.videoSource)) {
                    CMVideoPlayerFragment.launch(activity, null, info, downloadWrapper, thumbnail, 18, null, -1, GameType.tagForType(gameType), null, startPage, viewType);
                }

                if (isActivityAlive() && getActivity() instanceof GameVideoListActivity) {
                    if (fromType == 1 && !TextUtils.isEmpty(info.vid) && !TextUtils.isEmpty(info.userId)) {
                        SearchDataReporter.reportSearchSource(2, "3", info.vid, info.userId);
                    }
                    reportAction(2, info.vid, info.userId);
                }

            }
            if (null != info) {
                // The tapped adapter position is converted by computeCardPosition using this
                // type's tag before it is recorded.
                dataUtil.addSwipeData("GameVideoFra and gameName = " + gameName, 8, info.vid, info.userId, PostALGDataUtil.computeCardPosition(GameType.tagForType(gameType), position), (byte) 2, PostALGDataUtil.getV(info),
                        PostALGDataUtil.getC(info), (byte) 5, (byte) 2);
            }
        }
    };

    /**
     * Starts true for each fragment instance and is turned off after the first confirmed watch
     * alert.
     */
    private boolean showWatchAlert = true;
    /**
     * Shared by the refresh and initial-load banner requests, so only one banner query runs at a
     * time.
     */
    boolean bannerRequesting = false;
}
