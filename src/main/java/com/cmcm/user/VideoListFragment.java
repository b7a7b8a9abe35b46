/*
 * Shows a two-column grid of home feature cards for page id "1", filled by paged queries through a
 * VideoListDownloadWrapper whose results come back on the static mainHandler. A full refresh
 * (pull-down, tab refresh, RefreshEvent or monitor event 102) resets the config version to 1 and
 * fetches 16 items; a successful refresh then chains a 30-item page through loadMore, and
 * scrolling near the bottom can ask for more. The isQuerying flag guards every query path and is
 * cleared when a result is handled. reportData hands impressions and swipes of the laid-out cards,
 * and of banner videos collected in videoList, to PostALGDataUtil, then empties videoList.
 * onCreate binds the shared handler to this instance and onDestroy unbinds it only if it still
 * points here.
 */
package com.cmcm.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.kinfoc.BaseTracerCacheImpl;
import com.cm.kinfoc.base.SensorsTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.adapter.MainVideoListAdapter;
import com.cmcm.cmlive.activity.event.RefreshEvent;
import com.cmcm.homepage.bo.FeatureTagBo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BannerCard;
import com.cmcm.homepage.view.card.GameBannerCard;
import com.cmcm.homepage.view.card.VideoFeatureOperationCard;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.util.LoaderMoreHelper;
import com.cmcm.util.LogUtils;
import com.cmcm.util.MonitorManager;
import com.cmcm.util.RefreshManager;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.tasksystem.banner.BannerData;
import com.torrovex.tasksystem.banner.BannerManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends HomeTabBaseFragment implements MonitorManager.IMonitor {
    MainVideoListAdapter adapter;
    Activity activity;
    /**
     * Latest scroll state from the scroll listener; reportData passes it to the card impression
     * and swipe reports.
     */
    int scrollState;
    /**
     * Banner videos collected by the game banner callback, without duplicates; reportData reports
     * each one and then clears the list.
     */
    List<VideoDataInfo> videoList = new ArrayList<>();
    /**
     * When set, it receives an empty message 401 each time mainHandler handles message 104 for
     * this fragment.
     */
    Handler callbackHandler;
    private static String tag = "VideoListFragment";
    private int selectedPosition = -1;
    public HomePageFra homePageFra;
    private ArrayList<FeatureTagBo> featureTags = new ArrayList<>();
    private boolean initialized = false;
    private boolean pendingRefresh = false;

    /**
     * Set in onCreate; handleQueryResult measures the first load's duration from it.
     */
    private long initStartTime = 0L;

    /**
     * Handles a tap on a video card: the player opens only when the video has a non-empty source,
     * and a swipe is recorded with the card position computed from the adapter position.
     */
    private AbsRecyclerViewAdapter.VideoAdapterListener videoAdapterListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override
        public final void onVideoSelected(VideoDataInfo info, Bitmap bitmap, int position) {
            if (!TextUtils.isEmpty(info.videoSource)) {
                CMVideoPlayerFragment.launch(activity, null, info, downloadWrapper,
                        bitmap, 1, null, -1, null, null, (byte) 1, (byte) 1);
            }
            if (null != info) {
                byte itemType = PostALGDataUtil.resolveItemType(info, (byte) 0);
                dataUtil.addSwipeData("VideoListFragment", 1, info.vid, info.userId,
                        PostALGDataUtil.computeCardPosition("1", position), (byte) 2,
                        PostALGDataUtil.getV(info), PostALGDataUtil.getC(info), itemType, (byte) 2);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept in rootView, so a later onCreateView call reuses it and
        // only reruns initData.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_video_feature_list, container, false);
            View v = rootView;
            activity = getActivity();
            swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
            // Only the custom layout subclass gets both of its refresh switches turned on.
            if (swipeRefreshLayout instanceof MySwipeRefreshLayout) {
                ((MySwipeRefreshLayout) swipeRefreshLayout).setEnabled(true);
                ((MySwipeRefreshLayout) swipeRefreshLayout).setRefreshEnable(true);
            }
            // A pull-down calls updateContent directly with refreshRequested still false, so its
            // query goes out with queryType 1.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateContent();
                }
            });
            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
            // The adapter shares this fragment's download wrapper and listeners; it is also
            // registered below as the data listener for page "1" and removed again in onDestroy.
            adapter = new MainVideoListAdapter(activity);
            MainVideoListAdapter tmpAdapter = adapter;
            tmpAdapter.downloadWrapper = downloadWrapper;
            tmpAdapter.listener = videoAdapterListener;
            tmpAdapter.pageShowListener = pageShowListener;
            // Clicks on operation cards are recorded as swipe data, with the card position
            // computed from the top offset.
            adapter.operationClickListener = new VideoFeatureOperationCard.OnOperationClick() {
                @Override
                public final void onOperationClick(VideoDataInfo info, int topOffset) {
                    if (null != info) {
                        byte itemType = PostALGDataUtil.resolveItemType(info, (byte) 0);
                        dataUtil.addSwipeData("VideoListFragment", 1, info.vid, info.userId,
                                PostALGDataUtil.computeCardPosition("1", topOffset), (byte) 2,
                                PostALGDataUtil.getV(info), PostALGDataUtil.getC(info), itemType, (byte) 2);
                    }
                }
            };
            // Each video shown by a game banner is added to videoList once; contains keeps
            // duplicates out until reportData clears the list.
            adapter.gameBannerCallback = new GameBannerScrollCallback() {
                @Override
                public final void onBannerScroll(VideoDataInfo data) {
                    if (!videoList.contains(data)) {
                        videoList.add(data);
                    }
                }
            };
            VideoListDownloadWrapper.addDataListener("1", adapter);
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dpToPx(1.0F)));
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    scrollState = newState;
                    // On idle a kewl_30002 event is reported and a report is scheduled with true;
                    // any moving state schedules with false.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        new BaseTracerCacheImpl("kewl_30002").report();
                        scheduleReport(true);
                    } else {
                        scheduleReport(false);
                    }
                }

                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Paging by scroll runs only when no query is in flight, hasMore is false and
                    // the list is near its end. It is skipped while the config version is 1, which
                    // every full refresh sets; otherwise viewStyle 0 is shown and 30 items are
                    // requested with source 4.
                    if (!isQuerying && !hasMore && LoaderMoreHelper.isNearBottom(VideoListFragment.this.recyclerView)) {
                        int configVersion = HomePageDataMgr.getInstance().getConfigVersion("1");
                        if (configVersion != 1) {
                            adapter.viewStyle = 0;
                            adapter.notifyDataSetChanged();
                            queryData(false, configVersion, 30, 4);
                        }
                    }
                }
            });
            // The host's top fragment is kept in homePageFra only when it is a HomePageFra;
            // otherwise the field stays as it was.
            Fragment tmpFragment = CalvaTraClient.getInstance().liveInterface.getTopFragment((com.cmcm.cmlive.activity.BaseActivity) getActivity());
            if (tmpFragment != null && tmpFragment instanceof HomePageFra) {
                homePageFra = (HomePageFra) tmpFragment;
            }
        }

        initData(savedInstanceState);
        return rootView;
    }

    private void initData(Bundle savedInstanceState) {
        // A restored fragment whose cached live room cards are non-empty just redraws them and
        // returns, skipping both the first query and the banner setup below.
        if (null != savedInstanceState) {
            new StringBuilder("VideoListFragment :: initData() params: savedInstanceState = [").append(savedInstanceState).append("]");
            //保存了状态则直接显示上次数据
            if (adapter != null && null != MainVideoListAdapter.getLiveRoomCards() && MainVideoListAdapter.getLiveRoomCards().size() > 0) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // The decision is posted to the refresh layout so it runs after the view is attached.
        // isActivityAlive guards against the fragment dying before the post runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public final void run() {
                // Four cases from the cached cards and the loadingMore prefetch flag: no cards
                // with the flag set marks isQuerying and shows the spinner to wait for the pending
                // result; cards with the flag set chain loadMore and end the loading state; with
                // the flag clear, both cases start a fresh query with code 7.
                if (isActivityAlive()) {
                    showLoadingDialog();
                    List<CardDataBO> data = MainVideoListAdapter.getLiveRoomCards();
                    boolean hasPreFetchFeature = HomePageDataMgr.getInstance().loadingMore;
                    new StringBuilder("VideoListFragment :: initData() data = ").append(null == data ? " null " : (Object) Integer.valueOf(data.size())).append(" mbQuerying = ").append(isQuerying).append(" hasPreFetchFeature = ").append(hasPreFetchFeature);

                    if (data == null || data.isEmpty()) {
                        if (hasPreFetchFeature) {
                            // With isQuerying set, startCodeQuery2 and queryData ignore calls
                            // until handleQueryResult clears it.
                            isQuerying = true;
                            swipeRefreshLayout.setRefreshing(true);
                        } else {
                            startCodeQuery2(7);
                        }
                    } else {
                        if (hasPreFetchFeature) {
                            isQuerying = false;
                            loadMore();
                            swipeRefreshLayout.setRefreshing(false);
                            scheduleReport(true);
                            dismissLoadingDialog();
                        } else {
                            startCodeQuery2(7);
                        }
                    }
                    // The flag is consumed here so a later initData does not take the prefetch
                    // path again.
                    if (hasPreFetchFeature) {
                        HomePageDataMgr.getInstance().loadingMore = false;
                    }
                }

            }
        });
        // Banner data and banner videos from BannerManager are copied into page "1" on every
        // non-restored init, before the posted decision runs.
        HomePageDataMgr.getInstance().setBannerCard("1", BannerManager.getInstance().bannerData);
        RecyclerViewBanner.reportBannerEvent(100, 1, "");
        HomePageDataMgr.getInstance().replaceVideos("1", BannerManager.getInstance().getVideoList());
        if(null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log();
        // Registers the onEventMainThread handlers below; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        isActive = true;
        // The static handler now routes results to this instance, replacing any fragment bound
        // before.
        mainHandler.bindFragment(this);

        // onPause records the leave time on this manager and onResume asks it to check the return.
        refreshManager = new RefreshManager(1);

        initStartTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public final void loadData() {
        // NOP
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the holder at adapter position 0 is checked; a banner there plays while the tab is
        // visible and stops otherwise. When that item is not laid out the lookup returns null and
        // neither instanceof matches.
        if (adapter != null && adapter.getItemCount() > 0) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
            if (viewHolder instanceof BannerCard.BannerCardHolder) {
                ((BannerCard.BannerCardHolder) viewHolder).setPlaying(isVisibleToUser);
            }

            if (viewHolder instanceof GameBannerCard.GameBannerCardHolder) {
                ((GameBannerCard.GameBannerCardHolder) viewHolder).banner.setPlaying(isVisibleToUser);
            }
        }
        if (isVisibleToUser) {
            PostALGDataUtil.postFunctionActive(100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isActive is cleared only in onPause, so the first resume after creation skips the return
        // check.
        if (!isActive) {

            refreshManager.checkLeaveReturn();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // A scheduled refresh is dropped while paused, and the leave time is stored for
        // checkLeaveReturn.
        refreshManager.cancelPendingRefresh();
        refreshManager.lastLeaveTime = System.currentTimeMillis();
        isActive = false;
    }

    @Override
    public void onStart() {
        // The monitor is added before super.onStart and removed after super.onStop, so events are
        // taken only between the two.
        MonitorManager.getInstance().addMonitor(MonitorManager.FIRST_SLOT, this);

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        MonitorManager.getInstance().removeMonitor(MonitorManager.FIRST_SLOT, this);
    }

    @Override
    public final int onEvent(int first, Object second) {
        // Only an Integer 102 on FIRST_SLOT acts, refreshing without scrolling to the top; the
        // return value is 0 in every case.
        if (first == MonitorManager.FIRST_SLOT) {
            if (second != null) {
                if (second instanceof Integer) {
                    if (((Integer) second).intValue() == 102) {
                        LogHelper.d(tag, "monitorNotify TYPE_HOME_AUTO_REFRESH_LEAVE");
                        onTabVisibilityChanged(false);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final void onTabVisibilityChanged(boolean scrollToTop) {
        // Before onCreateView has run there is no list, so the call is ignored.
        if (recyclerView == null) {
            return;
        }
        if (scrollToTop) {
            recyclerView.scrollToPosition(0);
        }
        // Still subject to startCodeQuery2's guards, so a refresh already showing or a query in
        // flight makes this a no-op.
        startCodeQuery2(3);
    }

    public interface IVideoListFraCallBack {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Messages are unbound and pending ones removed so a late result cannot reach this
        // instance. The handler is static, so this is skipped when another instance has bound it.
        if (mainHandler != null && mainHandler.fragRef != null && mainHandler.fragRef.get() == this) {
            mainHandler.bindFragment(null);
            mainHandler.removeCallbacksAndMessages(null);
        }
        // Without saved state, page "1" config is removed from the adapter's data manager and the
        // list is redrawn; when hasSavedState is set it is kept, which initData can reuse on
        // restore.
        if (adapter != null && !hasSavedState) {
            MainVideoListAdapter madapter = adapter;
            madapter.dataMgr.removeConfig("1");
            madapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
        // Stops RefreshManager's scheduled work, detaches the adapter from page "1" data and hides
        // the spinner.
        refreshManager.stopRefresh();
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("1", adapter);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public final void reportData(PostALGDataUtil util2Report) {
        // Reports only once the list and adapter exist. Card impressions and swipes come from the
        // laid-out home page cards; each collected banner video is then sent as an impression and
        // as swipe data.
        if (null != recyclerView && null != adapter) {
            // 上报卡片曝光数据
            util2Report.addCardImpressions(scrollState, recyclerView, MainVideoListAdapter.getHomePageCards(), "VideoListFragment");
            util2Report.addCardSwipes("1", scrollState, recyclerView, MainVideoListAdapter.getHomePageCards(), 1, (byte) 0, "VideoListFragment");
            //视频曝光上报
            if (videoList != null) {
                for (int i = 0; i < videoList.size(); i++) {
                    VideoDataInfo dataInfo = videoList.get(i);
                    if (dataInfo != null) {
                        util2Report.addImpression(dataInfo.pageTag, dataInfo.vid, dataInfo.cTextDefault, dataInfo.dTextDefault, "VideoListFragment");
                    }
                }
            }
            //swipe曝光上报
            if (videoList != null) {
                int itemCount = videoList.size();
                for (int i = 0; i < itemCount; i++) {
                    VideoDataInfo info = videoList.get(i);
                    if (info != null) {
                        // Index of the video within page "1" of the home page config, narrowed to
                        // short.
                        short position = (short) HomePageDataMgr.getInstance().indexOfVideoInConfig(HomePageDataMgr.DataType.HOME_PAGE, "1", info);
                        int itemType = 1;
                        // The item type is picked by matching the page id; with id "1" the first
                        // branch sets 2.
                        if (TextUtils.equals("1", "1")) {
                            itemType = 2;
                        } else if (TextUtils.equals("1", "31")) {
                            itemType = 3;
                        } else if (TextUtils.equals("1", "25")
                                || TextUtils.equals("1", "26")
                                || TextUtils.equals("1", "108")
                                || TextUtils.equals("1", "27")) {

                            itemType = 2;
                        } else if (TextUtils.equals("1", "10")) {
                            itemType = 4;
                        }
                        byte itemType2Report = PostALGDataUtil.resolveItemType(info, (byte) 0);

                        // 上报battle主播的swipe数据
                        if (itemType == 4 && !TextUtils.isEmpty(info.guestUname)) {
                            itemType2Report = (byte) 7;
                        }
                        // A rank position of 0 or less is replaced by 110: rankPosition 0 reports
                        // 110, rankPosition 5 reports 5.
                        util2Report.addAndPostSwipeData("VideoListFragment", info.rankPosition > 0 ? info.rankPosition : 110, info.vid, info.userId,
                                PostALGDataUtil.computeCardPosition("1", position), (byte) itemType,
                                PostALGDataUtil.getV(info), PostALGDataUtil.getC(info), itemType2Report,
                                (byte) 1, info.level,info.isVerified );
                    }
                }
            }
            //清理缓存数据
            if (videoList != null) {
                // Cleared after reporting so each collected video is sent once per batch; the game
                // banner callback fills it again.
                videoList.clear();
            }
        }

    }

    /**
     * Static handler on the main looper, shared by all instances; holding the fragment through a
     * WeakReference lets a destroyed fragment be collected while messages are still queued.
     */
    public static class MainHandler extends Handler {
        public final void bindFragment(VideoListFragment pagerTabBase) {
            fragRef = new WeakReference<VideoListFragment>(pagerTabBase);
        }

        public WeakReference<VideoListFragment> fragRef;

        public MainHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new StringBuilder("MainHandler :: handleMessage() params: msg = [").append(msg == null ? "null" : (Object) Integer.valueOf(msg.what)).append("]");
            if (null == msg) {
                return;
            }
            // With a bound fragment whose activity is alive, 101 is a query result and 104
            // forwards 401 to the fragment's callbackHandler; other codes are ignored.
            if (fragRef != null && fragRef.get() != null) {
                VideoListFragment fragment = fragRef.get();
                if (fragment.isActivityAlive()) {
                    switch (msg.what) {
                        case 101: {
                            fragment.handleQueryResult(msg);
                            break;
                        }
                        case 104:
                            if (fragment.callbackHandler != null) {
                                fragment.callbackHandler.sendEmptyMessage(401);
                            }
                            break;
                    }
                }

            } else {
                // With no fragment bound, as for a query made before the view exists, loadingMore
                // is cleared when the query failed or returned no live room cards, and stays set
                // when cards arrived so initData can take the prefetch path.
                if (msg.what == 101) {
                    if (null != msg.obj && msg.obj instanceof VideoListDownloadWrapper.MsgResultInfo && ((VideoListDownloadWrapper.MsgResultInfo) msg.obj).resultCode == 1) {
                        List data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.LIVE_ROOM, "1");
                        if ((null == data || data.isEmpty()) && HomePageDataMgr.getInstance().loadingMore) {
                            HomePageDataMgr.getInstance().loadingMore = false;
                        }
                    } else {
                        new StringBuilder("MainHandler :: handleMessage() params: (msg.obj).result = [").append(msg.obj instanceof VideoListDownloadWrapper.MsgResultInfo ? (Object) Integer.valueOf(((VideoListDownloadWrapper.MsgResultInfo) msg.obj).resultCode) : msg.obj).append("]");
                        if (HomePageDataMgr.getInstance().loadingMore) {
                            HomePageDataMgr.getInstance().loadingMore = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Created at class load; bindFragment decides which instance receives results.
     */
    public static MainHandler mainHandler = new MainHandler(Looper.getMainLooper());

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * True when the refresh comes from startCodeQuery2; updateContent reads and clears it to pick
     * queryType.
     */
    private Boolean refreshRequested = false;
    private RefreshManager refreshManager;
    /**
     * Cleared in onPause; onResume uses it to tell a return from the first start.
     */
    private boolean isActive = true;
    public int pageState = 0;
    /**
     * setVideoListWrapper2 can swap it, and replaces a null argument with a new wrapper.
     */
    VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
    /**
     * 0 for refreshes started by startCodeQuery2, 1 for pull-down refreshes; sent with every
     * loadMainPage call.
     */
    private int queryType = 0;

    public final void startCodeQuery2(int code) {
        // Ignored while the spinner shows or a query is running, so repeated triggers cannot
        // stack.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }
        if (isQuerying) {
            return;
        }

        // Set before updateContent so that call sends queryType 0.
        refreshRequested = true;
        swipeRefreshLayout.setRefreshing(true);
        updateContent();
        new StringBuilder("VideoListFragment :: startCodeQuery() params: type = [").append(code).append("]");
    }

    boolean isQuerying = false;
    boolean hasMore = false;

    /**
     * A full refresh always resets the config version to 1 and asks for 16 items from source 1.
     * The follow list is loaded on the next mainHandler turn. The banner refresh runs even while a
     * query is already in flight.
     */
    final void updateContent() {
        // Example: after startCodeQuery2 the flag is true, giving queryType 0; after a pull-down
        // it is false, giving 1. Resetting it makes the next call default to 1.
        boolean fromMainTab = refreshRequested;
        refreshRequested = false;
        if (!fromMainTab) {
            queryType = 1;
        } else {
            queryType = 0;
        }
        new StringBuilder("VideoListFragment :: startQuery() params: type = [1], mbQuerying = [").append(isQuerying).append("]");
        if (!isQuerying) {
            // A full refresh clears hasMore so paging can resume after it.
            this.hasMore = false;
            {
                HomePageDataMgr.getInstance().setConfigVersion("1", 1);
                queryData(true, HomePageDataMgr.getInstance().getConfigVersion("1"), 16, 1);
            }
            //获取我关注的人情况
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    downloadWrapper.loadFollowList(VideoListFragment.mainHandler, AccountManager.getInstance().getUserId());
                }
            });
        }
        BannerManager.getInstance();
        BannerManager.refreshIfLoggedIn();
    }

    final void loadMore() {
        // Chains the next page only when the config version is 2, asking for 30 items with source
        // 4; any other version does nothing here.
        if (!isQuerying && !hasMore) {
            int configVersion = HomePageDataMgr.getInstance().getConfigVersion("1");
            if (configVersion == 2) {
                queryData(false, configVersion, 30, 4);
            }
        }
    }

    public final void queryData(boolean cookies, int version, int size, int from) {
        // isQuerying is set before the request and cleared when the result is handled, so only one
        // query runs at a time.
        if (isQuerying) {
            return;
        }
        isQuerying = true;
        downloadWrapper.loadMainPage(mainHandler, cookies, version, size, from, queryType, dataRequestCallback);
    }

    /**
     * Follow changes only redraw the list; a null event is ignored.
     */
    public void onEventMainThread(FollowItemValue followItemValue) {
        if (followItemValue == null) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Banner updates are applied 10 ms later on mainHandler. The card is only replaced when the
     * update has at least one item.
     */
    public void onEventMainThread(final BannerData data) {
        if (!isActivityAlive()) {
            return;
        }

        if (data != null && data.data != null && data.data.size() != 0) {
            if (data != null && data.data != null && data.data.size() != 0) {
                if (data.data.size() > 0)
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {

                            HomePageDataMgr.getInstance().setBannerCard("1", data);
                            RecyclerViewBanner.reportBannerEvent(100, 1, "");
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, 10L);
            }
        }
    }


    public final void setVideoListWrapper2(VideoListDownloadWrapper wrapper) {
        new StringBuilder("VideoListFragment :: setVideoListWrapper() params: videoListWrapper = [").append(wrapper).append("]");
        // A null wrapper is replaced by a new one, so downloadWrapper is non-null after this call.
        if (null != wrapper) {
            downloadWrapper = wrapper;
        } else {
            downloadWrapper = new VideoListDownloadWrapper();
        }
    }

    /**
     * A non-null RefreshEvent scrolls to the top and refreshes, but only while the activity is
     * alive.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (null != event) {
            if (isActivityAlive()) {
                onTabVisibilityChanged(true);
            }
        }
    }

    private void handleQueryResult(Message msg) {
        // The time from onCreate to the first result is tracked once; a non-positive duration is
        // not sent but still marks the report as done.
        if (!initReported && initStartTime != 0L) {
            long initTime = System.currentTimeMillis() - initStartTime;
            if (initTime > 0L) {
                new SensorsTracerImpl("kewl_videolist_start_time").addLong("init_time", initTime).track2();
            }
            initReported = true;
        }

        dismissLoadingDialog();
        // Cleared before the result is examined, so a failed or empty message still allows the
        // next query.
        isQuerying = false;
        swipeRefreshLayout.setRefreshing(false);
        if (msg != null && msg.obj != null) {
            // msg.obj is cast to MsgResultInfo; a null data field shows a network toast whatever
            // the result code.
            VideoListDownloadWrapper.MsgResultInfo result = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
            if (result.data == null) {
                NetworkToastHelper.getInstance().showNetworkErrorToast();
            }
            if (result.resultCode == 1) {
                // hasMore takes the inverse of the result's flag; onScrolled and loadMore ask for
                // another page only while it is false.
                hasMore = !result.hasMore;
                // viewStyle is 1 after a success, 2 after a failure and 0 while a scroll-triggered
                // page is loading.
                adapter.viewStyle = 1;
                adapter.notifyDataSetChanged();
                // After a successful refresh, the next page is chained right away and the wrapper
                // is shared with the host under this fragment's tag.
                if (result.refresh) {
                    loadMore();
                    CalvaTraClient.getInstance().liveInterface.bindVideoListWrapper(tag, downloadWrapper);
                }
            } else {
                adapter.viewStyle = 2;
                adapter.notifyDataSetChanged();
                if (result.refresh && getActivity() != null) {
                    NetworkToastHelper.getInstance().showNetworkErrorToast();
                }
            }
            // Reports are scheduled after a result only while the tab is visible to the user.
            if (userVisible) {
                scheduleReport(true);
            }
        }
    }

    private boolean initReported = false;

    @Override
    public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override
    public final void refreshAdapterData() {
        if(null != adapter){
            adapter.viewStyle = 1;
        }

    }

    @Override
    public final void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        handleQueryResult(msg);
    }

    @Override
    public final boolean shouldDelayStartup() {
        return true;
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public final void refresh() {
        pageKey = "VideoListFragment";
    }

    @Override
    public final String getStartupName() {
        return "home_feature";
    }
}
