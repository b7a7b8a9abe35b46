/*
 * Fragment that shows the world page as a three-column card grid and keeps its cards in
 * HomePageDataMgr under key "72". A full load goes through loadData2, which clears
 * WorldDataManager's lists, starts a fetch and installs a callback. That callback copies each
 * returned card into the shared config by its index, then refreshes the adapter, the empty view
 * and hasMore. Reaching the bottom while hasMore is true and loading is false asks
 * VideoListDownloadWrapper for the next page, and handler9 clears loading when message 101
 * arrives. Tab reselects, monitor refresh events and loadData all lead into loadData2.
 */
package com.cmcm.user.World;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.NewItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.IDataRequestCallback;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.BaseDataConfig;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.livesdk.R;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.World.bean.WorldTitleItemBean;
import com.cmcm.user.World.widget.VideoWorldGridLayout;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.adapter.VideoWorldAdapter;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.util.MonitorManager;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;

public class VideoWorldFra extends HomeTabBaseFragment implements MonitorManager.IMonitor {
    private static String TAG = "VideoWorldFra";

    /**
     * rv
     */
    RecyclerView recyclerView;
    /**
     * video list's adapter
     */
    VideoWorldAdapter adapter;
    /**
     * download manager
     */
    VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
    /**
     * Shown when a load returns no cards; hidden again only after a load leaves the adapter with
     * at least one item.
     */
    private LinearLayout emptyView;
    /**
     * 下拉刷新控件
     */
    private MySwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so it exists before any load path runs and
        // survives view recreation.
        dataManager = new WorldDataManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view setup runs once per fragment instance; when the view is recreated the
        // cached rootView is returned with its existing adapter and listeners, so nothing is
        // registered twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_video_world, container, false);
            swipeRefreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
            swipeRefreshLayout.setRefreshEnable(true);
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData2();
                }
            });
            final VideoWorldGridLayout layoutManager = new VideoWorldGridLayout(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addItemDecoration(new NewItemOffsetDecoration());
            // With no item animator, the frequent notifyDataSetChanged calls below redraw items
            // without change animations.
            recyclerView.setItemAnimator(null);
            adapter = new VideoWorldAdapter(getActivity(), downloadWrapper);
            adapter.pageShowListener = pageShowListener;
            recyclerView.setAdapter(adapter);
            // Registered under key "72" so download results reach this adapter; onDestroy removes
            // it with the same key.
            VideoListDownloadWrapper.addDataListener("72", adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // canScrollVertically(1) is false only at the bottom of the list, so paging
                    // starts when the user has scrolled to the end, no page request is in flight
                    // and the last response reported more data.
                    if (!recyclerView.canScrollVertically(1)
                            && !loading && hasMore) {
                        //最后
                        adapter.lastCardPosition = 0;
                        // lastCardPosition stays 0 while a page request is pending; handler9 and
                        // every completed full load set it back to 1 and refresh again.
                        adapter.notifyDataSetChanged();
                        if (!loading) {
                            loading = true;
                            // parseAround in WorldDataManager raises this version by one each time
                            // the server reports a next page, so the request carries the value
                            // left by the latest response.
                            int configVersion = HomePageDataMgr.getInstance().getConfigVersion("72");
                            downloadWrapper.loadWorldList(handler9, configVersion);
                        }
                    }

                    // Every scroll state change reschedules impression reporting: with true once
                    // scrolling settles, with false while the list is still moving.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //滑动停止时
                        scheduleReport(true);
                    } else {
                        //滑动时
                        scheduleReport(false);
                    }
                }
            });
            adapter.cardListener = new OnCardListener() {
                @Override
                public void onCardAction(byte eventCode, Object data) {
                }

                @Override
                public void onCardClick(int cardPosition, CardDataBO cardDataBO) {

                }
            };
            adapter.videoClickListener = new OnVideoClickListener() {
                @Override
                public void onVideoClick(VideoDataInfo videoDataInfo, int position) {

                }
            };
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * use UI thread handle download result
     */
    Handler handler9 = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // so messages are handled there; only message 101 is acted on, and only while the activity
        // is alive.
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (isActivityAlive()) {
                    if (msg.what == 101) {
                        // Clearing loading here is what re-enables the bottom-of-list paging check
                        // in the scroll listener.
                        loading = false;
                        adapter.lastCardPosition = 1;
                        adapter.notifyDataSetChanged();
                        VideoListDownloadWrapper.MsgResultInfo data = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                        // hasMore comes from the download result's MsgResultInfo, so a false value
                        // stops further paging until a full load resets it from
                        // dataManager.hasNextPage.
                        hasMore = data.hasMore;
                    }
                }
            }
        }
    };

    private void updateContent() {
        // View.post runs the spinner and the load on the UI thread, queued until the view is
        // attached if it isn't yet, so callers may invoke this before layout.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData2();
            }
        });
    }

    /**
     * True from the moment a page request is sent until handler9 handles its 101 result; it blocks
     * duplicate page requests.
     */
    boolean loading;
    /**
     * Starts true so the first scroll to the bottom can page; later set from each page result and
     * from dataManager.hasNextPage after a full load.
     */
    boolean hasMore = true;
    /**
     * data manager
     */
    private WorldDataManager dataManager;

    /**
     * 加载世界页数据，返回后把卡片写入首页数据管理并刷新列表
     */
    final void loadData2() {
        // Captured from the base fragment and handed to the manager, which calls onRequestFinished
        // before it processes each result, success or failure.
        IDataRequestCallback dataRequestCallback = this.dataRequestCallback;
        // 数据返回回调
        WorldDataManager.DataCallback2 callback = new WorldDataManager.DataCallback2() {
            @Override
            public void onDataLoaded(ArrayList<CardDataBO> dataList, boolean pullExpired) {
                // 检查页面是否存活
                if (!isActivityAlive()) {
                    return;
                }

                // WorldDataManager always adds a 1065 carousel card on success, so an empty list
                // only arrives from its failure branch (a code other than 1, or null data); the
                // spinner stops and the empty view is shown.
                if (dataList.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.lastCardPosition = 1;
                    adapter.notifyDataSetChanged();

                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                int configVersion = HomePageDataMgr.getInstance().getConfigVersion("72");
                HomePageDataMgr.getInstance().setConfigVersion("72", configVersion);
                // Each card is routed by index into the shared config for key "72": 1064, 1065 and
                // 1066 are copied as new cards, index 1 only records its first video's position,
                // and 1067 titles go through addRecommendCard. Config lookups are get-or-create
                // under the homePageConfigs lock, so the create and add steps don't interleave
                // with other code locking the same map.
                for (int i = 0; i < dataList.size(); i++) {
                    CardDataBO cardDataBO = dataList.get(i);
                    // Leaderboard card: only its data object is carried over to the new card.
                    if (cardDataBO.index == 1064) {
                        HomePageDataMgr mgr = HomePageDataMgr.getInstance();
                        Object data = cardDataBO.data;
                        synchronized (mgr.homePageConfigs) {
                            BaseDataConfig config = mgr.homePageConfigs.get("72");
                            if (config == null) {
                                config = new BaseDataConfig("72");
                                mgr.homePageConfigs.put("72", config);
                            }
                            ArrayList cards = (ArrayList) config.items;
                            CardDataBO card = new CardDataBO();
                            card.index = 1064;
                            card.data = data;
                            cards.add(card);
                        }
                    } else if (cardDataBO.index == 1065) {
                        HomePageDataMgr mgr = HomePageDataMgr.getInstance();
                        ArrayList<VideoDataInfo> videos = cardDataBO.videos;
                        // The manager emits the carousel card even when the star section had no
                        // videos; this check keeps that empty card out of the config.
                        if (videos != null && !videos.isEmpty()) {
                            synchronized (mgr.homePageConfigs) {
                                BaseDataConfig config = mgr.homePageConfigs.get("72");
                                if (config == null) {
                                    config = new BaseDataConfig("72");
                                    mgr.homePageConfigs.put("72", config);
                                }
                                ArrayList cards = (ArrayList) config.items;
                                CardDataBO card = new CardDataBO();
                                card.index = 1065;
                                card.videos = videos;
                                cards.add(card);
                            }
                        }
                    } else if (cardDataBO.index == 1066) {
                        HomePageDataMgr mgr = HomePageDataMgr.getInstance();
                        if (cardDataBO != null) {
                            synchronized (mgr.homePageConfigs) {
                                BaseDataConfig config = mgr.homePageConfigs.get("72");
                                if (config == null) {
                                    config = new BaseDataConfig("72");
                                    mgr.homePageConfigs.put("72", config);
                                }
                                ArrayList cards = (ArrayList) config.items;
                                CardDataBO card = new CardDataBO();
                                card.index = 1066;
                                card.videos = cardDataBO.videos;
                                cards.add(card);
                            }
                        }
                    } else if (cardDataBO.index == 1) {
                        HomePageDataMgr mgr = HomePageDataMgr.getInstance();
                        if (cardDataBO != null) {
                            synchronized (mgr.homePageConfigs) {
                                ArrayList<VideoDataInfo> videos = cardDataBO.videos;
                                if (videos != null && !videos.isEmpty()) {
                                    VideoDataInfo info = videos.get(0);
                                    mgr.findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, "72", info);
                                }
                            }
                        }
                    } else if (cardDataBO.index == 1067) {
                        WorldTitleItemBean worldTitleBean = (WorldTitleItemBean) cardDataBO.data;
                        // Title bean 3 heads the around section, which the manager emits only when
                        // that section has videos; for it the end marker card is removed before
                        // the title is added.
                        if (worldTitleBean.index == 3) {
                            HomePageDataMgr.getInstance().removeEndMarkerCard("72");
                        }
                        HomePageDataMgr.getInstance().addRecommendCard("72", cardDataBO.data);
                    }

                }
                swipeRefreshLayout.setRefreshing(false);
                // dataManager.hasNextPage changes only when the response had an around video_info
                // array, so otherwise the previous value carries over.
                hasMore = dataManager.hasNextPage;
                adapter.lastCardPosition = 1;
                adapter.notifyDataSetChanged();
                // The empty view is hidden only here; if the adapter is still empty it keeps
                // whatever visibility it had.
                if (adapter.getItemCount() != 0) {
                    emptyView.setVisibility(View.GONE);
                }
                // pullExpired is true when the cards came from preloaded data; if the preload
                // helper then reports expiry, updateContent starts a fresh load with the spinner
                // shown.
                if (pullExpired) {
                    if (HomePageDataMgr.getInstance().getPreloadDataHelper().isExpired()) {
                        updateContent();
                    }
                }
                // Impressions are scheduled after a load only while the tab is visible to the
                // user.
                if (userVisible) {
                    scheduleReport(true);
                }
            }
        };
        // 更新数据
        final WorldDataManager dataManager = this.dataManager;
        // The manager clears these lists itself only on a successful result, so clearing here
        // keeps a failed load from leaving the previous cards behind.
        dataManager.cardList.clear();
        dataManager.extraCardList.clear();
        // The manager delivers every result through a post to the given handler, never
        // synchronously inside fetchWorldList, so assigning the callbacks right after this call
        // still precedes any result processed on the calling thread.
        dataManager.fetchWorldList(mainHandler);
        dataManager.requestCallback = dataRequestCallback;
        dataManager.callback = callback;
    }

    @Override
    public final void reportData(PostALGDataUtil postDataundone) {
        // Reports can be requested before the view exists; without the RecyclerView and adapter
        // there is nothing to measure.
        if (recyclerView == null || adapter == null) {
            return;
        }

        // card show
        postDataundone.addCardImpressions(recyclerView.getScrollState(), recyclerView,
                VideoWorldAdapter.getWorldCardList(), TAG);

        // video sliding
        HomePageDataMgr.DataType dataType = HomePageDataMgr.DataType.HOME_PAGE;
        // Both impressions and swipes are computed from VideoWorldAdapter's static world card list
        // together with the current scroll state.
        postDataundone.addCardSwipes("72",
                recyclerView.getScrollState(),
                recyclerView, VideoWorldAdapter.getWorldCardList(), 0, (byte) 0, TAG);
    }

    @Override
    public final void refresh() {
        // Only sets the page key; it does not reload data, unlike onTabVisibilityChanged and
        // loadData.
        this.pageKey = "VideoWorldFra";
    }

    @Override
    public final int onEvent(int i, Object o) {
        // Only a TYPE_HOME_REFRESH event carrying the Integer 102 reacts, as a reselect that
        // scrolls to the top and reloads; the return value is 0 for every event.
        if (i == MonitorManager.TYPE_HOME_REFRESH && o != null && o instanceof Integer) {
            if (((Integer) o).intValue() == 102) {
                LogHelper.d(TAG, "monitorNotify TYPE_HOME_AUTO_REFRESH_LEAVE");
                onTabVisibilityChanged(true);
            }
        }
        return 0;
    }

    @Override
    public final void onTabVisibilityChanged(boolean p1) {
        // Without a view, or while a refresh spinner is already showing, nothing is done, which
        // keeps overlapping full loads from starting.
        if (recyclerView == null) {
            return;
        }

        if (swipeRefreshLayout == null || swipeRefreshLayout.isRefreshing()) {
            return;
        }

        // true scrolls to the top first; in both cases the spinner is shown and a full load
        // starts.
        if (p1) {
            recyclerView.scrollToPosition(0);
        }

        swipeRefreshLayout.setRefreshing(true);
        loadData2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadWrapper != null) {
            // After this adapter unregisters, the shared world cards are cleared only if
            // getDataListeners("72") returns null and the base fragment recorded no saved state.
            VideoListDownloadWrapper.removeDataListener("72", adapter);
            if (VideoListDownloadWrapper.getDataListeners("72") == null) {
                if (adapter != null) {
                    if (!hasSavedState) {
                        VideoWorldAdapter.clearWorldCards();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        if (handler9 != null) {
            // Drops pending download messages so handler9 cannot touch the adapter after
            // destruction.
            handler9.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        // Returns the adapter itself; it is null until onCreateView has run.
        return this.adapter;
    }

    @Override
    public final void refreshAdapterData() {
        if (adapter != null) {
            adapter.lastCardPosition = 1;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void loadData() {
        // Routed through updateContent so the refresh spinner shows during the load.
        updateContent();
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return this.swipeRefreshLayout;
    }
}
