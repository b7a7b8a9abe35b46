/*
 * Shows search result cards in a three-column grid that loads its first page through pullToRefresh
 * and later pages through continueQuery, and reports which videos are on screen. pullToRefresh
 * sends several requests under one session tag. When SearchDataManager calls back onDataReady,
 * each card is filed under the shared "50" config of HomePageDataWrapper, which the adapter then
 * renders. continueQuery instead asks the download wrapper for the next "50" page and gets the
 * answer on handler3. Both paths check and set the shared isQuerying flag, so neither starts while
 * the other runs, and hasMore stops paging once a response says no more.
 */
package com.cmcm.search.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NewItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.view.PersonlTriviaActivity;
import com.cmcm.homepage.HomePageDataWrapper;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.BaseDataConfig;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.search.activity.SearchActivity;
import com.cmcm.search.adapter.SearchDataAdapter;
import com.cmcm.search.bean.SearchCommonResult;
import com.cmcm.search.bean.SearchGlobalResult;
import com.cmcm.search.bean.SearchHeadResult;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.search.impl.SearchDataListener;
import com.cmcm.search.manager.SearchDataManager;
import com.cmcm.search.manager.SearchDataManagerTagListCallback;
import com.cmcm.search.manager.SearchDataManagerVideoListCallback;
import com.cmcm.search.manager.SearchDataManagerTopicInterestCallback;
import com.cmcm.search.manager.SearchDataManagerGameTopicCallback;
import com.cmcm.search.manager.SearchDataManagerTopicFlowCallback;
import com.cmcm.search.message.QuerySearchGameTopicMsg;
import com.cmcm.search.message.QuerySearchTopicInterestMsg;
import com.cmcm.search.message.QuerySearchVideoListMsg;
import com.cmcm.search.view.SearchCommonVideoListView;
import com.cmcm.search.view.SearchGameView;
import com.cmcm.search.view.SearchSwipeRefreshLayout;
import com.cmcm.user.MsgSessionHelper;
import com.cmcm.user.QuizbizIconClickEvent;
import com.cmcm.user.RecyclerViewHelper;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.fra.PostALGBaseFrag;
import com.cmcm.user.message.FeatureTagListMessage;
import com.cmcm.user.topic.controller.TopicDataController;
import com.cmcm.user.topic.util.TopicUtil;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 搜索结果列表的3列布局的Fragment
 */
public class SearchDataFragment extends PostALGBaseFrag {
    /**
     * Passed as the last argument of onPageEvent when continueQuery asks for the next page.
     */
    private static final int QUERY_TYPE_CONTINUE = 1;
    /**
     * Written to adapter.playPosition: 1 after a load completes and 0 just before a next-page
     * load. The value 1 is also the page number given to collectVisibleVideos.
     */
    private static final int ENTER_PAGE_NUM_1 = 1;
    private static final int ENTER_PAGE_NUM_0 = 0;
    private static final int GRIDSIZE = 3;
    /**
     * Built once in the static block and reused to make a fresh join point on every onCreateView
     * and onResume call.
     */
    private static final JoinPoint.StaticPart createViewStaticPart;
    private static final JoinPoint.StaticPart resumeStaticPart;
    private VideoListDownloadWrapper downloadWrapper;
    private SearchDataAdapter adapter;
    private RecyclerView recyclerView;
    private View noContentView;
    private SearchDataManager manager;
    private SearchSwipeRefreshLayout refreshLayout;
    /**
     * Set before any load starts and cleared when onDataReady or handler3 handles its result.
     * While it is true, both pull-to-refresh and scroll paging do nothing.
     */
    private boolean isQuerying = false;
    /**
     * Starts true so the first scroll to the end can page. After a refresh it comes from
     * manager.hasNextPage, and after a next-page load it comes from the message result.
     */
    private boolean hasMore = true;
    /**
     * Both stay 0 unless the host activity is a SearchActivity, in which case onCreate sets them
     * to 9. initContentView copies them into the adapter, so onCreate must run first.
     */
    private byte sourceType;
    private byte pageType;

    /**
     * Static, so it counts live instances across all SearchDataFragment objects. onCreate adds one
     * and onDestroy subtracts one, and the shared search caches are cleared only when it drops to
     * 0.
     */
    private static int fragmentCount = 0;

    // Join point descriptions used by the Sensors Data fragment tracking aspect
    static {
        Factory factory = new Factory("SearchDataFragment.java", SearchDataFragment.class);
        createViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.search.fragment.SearchDataFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 108);
        resumeStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.search.fragment.SearchDataFragment", "", "", "", "void"), 275);
    }

    /**
     * The wrapper is made here, before onCreate, because initContentView hands it to the adapter
     * and continueQuery and onDestroy use it.
     */
    public SearchDataFragment() {
        downloadWrapper = new VideoListDownloadWrapperImpl();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentCount += 1;
        manager = new SearchDataManager();
        // Lets onEventMainThread receive QuizbizIconClickEvent; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        if (getActivity() instanceof SearchActivity) {
            sourceType = 9;
            pageType = 9;
        }
    }

    /**
     * Inflates the content view at most once per fragment; an existing rootView is reused as it
     * is. Either way a refresh is posted, so every view creation shows the spinner and calls
     * pullToRefresh, which returns at once if a load is already running.
     */
    static final View createContentView(final SearchDataFragment fragment, LayoutInflater inflater, ViewGroup container) {
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(R.layout.fragment_search_content, container, false);
            fragment.noContentView = fragment.rootView.findViewById(R.id.search_no_content);
            // rootView must be assigned before this call, since initContentView looks up the
            // refresh layout and the list inside it.
            fragment.initContentView();
        }
        // Posting defers the refresh until the layout is attached. refreshLayout is set only by
        // initContentView, so this relies on the branch above having run for this fragment.
        fragment.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                fragment.refreshLayout.setRefreshing(true);
                fragment.pullToRefresh();
            }
        });
        return fragment.rootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The call is routed through FragmentAspectj with a join point built from
        // createViewStaticPart. The args array carries the fragment, the three parameters and the
        // join point for the closure, and the aspect's result is returned as the view.
        try {
            JoinPoint joinPoint = Factory.makeJP(createViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(new SearchDataFragmentCreateViewClosure(args).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            // Any Throwable, checked or not, leaves unchanged through rethrow, so callers see the
            // original exception.
            throw rethrow(throwable);
        }
    }

    private void initContentView() {
        refreshLayout = (SearchSwipeRefreshLayout) rootView.findViewById(R.id.search_content_refresh);
        refreshLayout.setRefreshEnable(true);
        refreshLayout.setEnabled(true);
        // A pull gesture calls the same pullToRefresh as the refresh posted at view creation.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefresh();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.content_recycler_view);
        // GRIDSIZE of 3 gives three columns; item animations are turned off below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, GRIDSIZE);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new NewItemOffsetDecoration());
        recyclerView.setItemAnimator(null);
        adapter = new SearchDataAdapter(getActivity(), downloadWrapper);
        adapter.tabType = sourceType;
        adapter.subTabType = pageType;
        recyclerView.setAdapter(adapter);
        // Registers the adapter for data on the "50" list; onDestroy removes it with the same key.
        VideoListDownloadWrapper.addDataListener("50", adapter);
        // A click reports event type 2 with the adapter position as location, while reportData
        // uses type 1 with the index in the visible list.
        adapter.videoClickListener = new OnVideoClickListener() {
            @Override
            public void onVideoClick(VideoDataInfo videoDataInfo, int position) {
                reportVideoEvent(videoDataInfo, (short) position, (byte) 2);
            }
        };
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only when scrolling stops. Example: with 30 items, a last
                // visible position of 29 equals 30 - 1, so if no load is running and hasMore is
                // true, the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisiblePosition == recyclerView.getLayoutManager().getItemCount() - 1
                            && !isQuerying && hasMore) {
                        // playPosition goes to 0 and the list is redrawn before the next page is
                        // requested; handler3 sets it back to 1 when the page arrives.
                        adapter.playPosition = ENTER_PAGE_NUM_0;
                        adapter.notifyDataSetChanged();
                        continueQuery();
                    }
                    // scheduleReport gets true once the list is idle and false while it moves.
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
    }

    @Override
    public void onResume() {
        // The aspect's onResumeMethod sits in a finally block, so it runs even if super.onResume
        // throws; that exception then goes out through rethrow.
        try {
            JoinPoint joinPoint = Factory.makeJP(resumeStaticPart, this, this);
            try {
                super.onResume();
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The count drops first so the check below can tell whether this was the last live
        // fragment.
        fragmentCount -= 1;

        // The shared caches are cleared only when no listener is left on "50" and no other
        // SearchDataFragment is alive; otherwise another fragment may still be showing them.
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("50", adapter);
            if (VideoListDownloadWrapper.getDataListeners("50") == null) {
                if (adapter != null && fragmentCount == 0) {
                    SearchDataAdapter.clearSearchCaches();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Dropping the listener keeps a late onDataReady from reaching this fragment. Queued
        // handler3 messages are removed for the same reason.
        if (manager != null) {
            manager.listener = null;
        }
        if (handler3 != null) {
            handler3.removeCallbacksAndMessages(null);
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void refresh() {
        pageKey = "SearchDataFragment";
    }

    /**
     * Null entries are skipped. The item type comes from PostALGDataUtil.resolveItemType with 0 as
     * the fallback, and the location and event type are passed through from the caller.
     */
    private void reportVideoEvent(VideoDataInfo info, short location, byte eventType) {
        if (info != null) {
            byte videoType = PostALGDataUtil.resolveItemType(info, (byte) 0);
            dataUtil.addSwipeData("SearchDataFragment", 11, info.vid, info.userId, location
                    , (byte) 3
                    , PostALGDataUtil.getV(info), PostALGDataUtil.getC(info)
                    , videoType, eventType);
        }
    }

    /**
     * Collects videos on screen for reporting. It returns null when the activity is gone, and an
     * empty list when the layout manager is not a grid or nothing is visible. Otherwise it gathers
     * the on-screen videos of each visible SearchGameView and SearchCommonVideoListView, then
     * those RecyclerViewHelper finds in the shared home page data.
     */
    private ArrayList<VideoDataInfo> flushReport() {
        if (!isActivityAlive()) {
            return null;
        }
        ArrayList<VideoDataInfo> videoList = new ArrayList<>();
        try {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (!(lm instanceof GridLayoutManager)) {
                return videoList;
            }
            GridLayoutManager layoutManager = (GridLayoutManager) lm;
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();

            // start is -1 when nothing is laid out, and a start greater than end also means there
            // is no visible range.
            if (start < 0 || start > end) {
                return videoList;
            }

            List<VideoDataInfo> vList;
            for (int i = start; i <= end; i++) {
                // Positions without a view are skipped, and views of other types add nothing here.
                View view = layoutManager.findViewByPosition(i);
                if (view != null) {
                    if (view instanceof SearchGameView) {
                        SearchGameView gameView = (SearchGameView) view;
                        vList = gameView.getLiveInScreen();
                        if (vList != null) {
                            videoList.addAll(vList);
                        }

                    } else if (view instanceof SearchCommonVideoListView) {
                        SearchCommonVideoListView videoListView = (SearchCommonVideoListView) view;
                        vList = videoListView.getLiveInScreen();
                        if (vList != null) {
                            videoList.addAll(vList);
                        }
                    }
                }
            }

            vList = RecyclerViewHelper.collectVisibleVideos(recyclerView, SearchDataAdapter.getHomePageData(), ENTER_PAGE_NUM_1);
            if (vList != null) {
                videoList.addAll(vList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoList;
    }

    private void continueQuery() {
        new StringBuilder("SearchDataFragment :: continueQuery() mIsQuerying: ").append(isQuerying);
        if (!isQuerying) {
            isQuerying = true;
            // The current "50" config version goes with the request, and handler3 later receives
            // message 0x700 with the result.
            int version = HomePageDataMgr.getInstance().getConfigVersion("50");
            downloadWrapper.onPageEvent("50", false, handler3, 0x700, version
                    , QUERY_TYPE_CONTINUE);
        }
    }

    /**
     * Runs on the main thread for QuizbizIconClickEvent while the activity is alive. It shows a
     * loading dialog and asks for the trivia config, which is answered through queryCallback.
     */
    public void onEventMainThread(QuizbizIconClickEvent event) {
        if (event != null && isActivityAlive()) {
            showLoadingDialog();
            TriviaConfigureController.queryConfigCallback(queryCallback);
        }
    }

    /**
     * The result is posted to mainHandler, and the activity is checked again before the dialog is
     * dismissed. A null config shows an error toast, an empty videoId opens PersonlTriviaActivity,
     * and any other id launches the video player for that vid.
     */
    private TriviaConfigureController.OnQueryDataCallBack queryCallback = new TriviaConfigureController.OnQueryDataCallBack() {

        @Override
        public void onConfigLoaded(final TriviaConfigureBo config) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!isActivityAlive()) {
                        return;
                    }
                    dismissLoadingDialog();
                    if (config != null) {
                        String id = config.videoId;
                        FragmentActivity activity = SearchDataFragment.this.getActivity();
                        if (TextUtils.isEmpty(id)) {
                            PersonlTriviaActivity.start(activity, 1);
                        } else {
                            VideoDataInfo info = new VideoDataInfo("");
                            info.infoProxy.access_vid(id, 2);
                            CMVideoPlayerFragment.launch(activity, null, info, null, null, 54, null, -1, null, null, (byte) 0, (byte) 0);
                        }
                    } else {
                        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.trivia_invite_get_error, 0);
                    }
                }
            });
        }
    };

    /**
     * Starts a full reload unless a load is running. The manager is reset and the "50" config
     * version set to 1. Five requests (feature tags, video list, topic interest, game topic and
     * topic flow) are then sent under one session tag taken from the manager's hash code, and each
     * callback holds the manager and mainHandler.
     */
    private void pullToRefresh() {
        new StringBuilder("SearchDataFragment :: pullToRefresh() mIsQuerying: ").append(isQuerying);
        if (!isQuerying) {
            isQuerying = true;
            SearchDataManager dataManager = manager;
            Handler handler = mainHandler;
            SearchDataListener listener = new SearchDataListener() {
                @Override
                public void onDataReady(ArrayList<CardDataBO> list) {
                    // Runs when the manager delivers the merged cards, and does nothing if the
                    // activity has gone.
                    if (!isActivityAlive()) {
                        return;
                    }
                    new StringBuilder("SearchDataFragment :: onSearchDataResult() params: list.size = [")
                            .append(list.size()).append("]");
                    // The "50" config version is read before clearSearchCaches and written back
                    // after it, so the version survives the clear; for example, the 1 set when the
                    // refresh began is still 1 afterwards.
                    int version = HomePageDataMgr.getInstance().getConfigVersion("50");
                    SearchDataAdapter.clearSearchCaches();
                    HomePageDataMgr.getInstance().setConfigVersion("50", version);
                    // Cards are read from a copy of the delivered list.
                    ArrayList<CardDataBO> listTmp = new ArrayList<>();
                    listTmp.addAll(list);
                    for (int i = 0; i < listTmp.size(); i++) {
                        CardDataBO newItem = listTmp.get(i);
                        if (newItem != null) {
                            // Each card is dispatched by its index, and indices not tested in this
                            // chain are dropped.
                            if (newItem.index == 1060) {
                                HomePageDataWrapper wrapper = HomePageDataWrapper.getInstance();
                                Object data = newItem.data;
                                if (data != null) {
                                    // Every card is appended under the configMap lock, and a
                                    // "50" config is created on first use. Cards with null data
                                    // are skipped.
                                    synchronized (wrapper.configMap) {
                                        BaseDataConfig config = wrapper.configMap.get("50");
                                        if (config == null) {
                                            config = new BaseDataConfig("50");
                                            wrapper.configMap.put("50", config);
                                        }
                                        ArrayList cards = (ArrayList) config.items;
                                        CardDataBO card = new CardDataBO();
                                        card.index = 1060;
                                        card.data = data;
                                        cards.add(card);
                                    }
                                }
                            } else if (newItem.index == 1038) {
                                HomePageDataWrapper wrapper = HomePageDataWrapper.getInstance();
                                SearchGlobalResult data = (SearchGlobalResult) newItem.data;
                                if (data != null) {
                                    synchronized (wrapper.configMap) {
                                        BaseDataConfig config = wrapper.configMap.get("50");
                                        if (config == null) {
                                            config = new BaseDataConfig("50");
                                            wrapper.configMap.put("50", config);
                                        }
                                        ArrayList cards = (ArrayList) config.items;
                                        CardDataBO card = new CardDataBO();
                                        card.index = 1038;
                                        card.data = data;
                                        cards.add(card);
                                    }
                                }
                            } else if (newItem.index == 1039) {
                                // These five indices go to HomePageDataWrapper's addSearchCard
                                // methods, with their data cast to SearchCommonResult and no null
                                // check here.
                                HomePageDataWrapper.getInstance().addSearchCard1039("50", (SearchCommonResult) newItem.data);
                            } else if (newItem.index == 1040) {
                                HomePageDataWrapper.getInstance().addSearchCard1040("50", (SearchCommonResult) newItem.data);
                            } else if (newItem.index == 1041) {
                                HomePageDataWrapper.getInstance().addSearchCard1041("50", (SearchCommonResult) newItem.data);
                            } else if (newItem.index == 1042) {
                                HomePageDataWrapper.getInstance().addSearchCard1042("50", (SearchCommonResult) newItem.data);
                            } else if (newItem.index == 1045) {
                                HomePageDataWrapper.getInstance().addSearchCard1045("50", (SearchCommonResult) newItem.data);
                            } else if (newItem.index == 1043) {
                                HomePageDataWrapper wrapper = HomePageDataWrapper.getInstance();
                                SearchHeadResult data = (SearchHeadResult) newItem.data;
                                if (data != null) {
                                    synchronized (wrapper.configMap) {
                                        BaseDataConfig config = wrapper.configMap.get("50");
                                        if (config == null) {
                                            config = new BaseDataConfig("50");
                                            wrapper.configMap.put("50", config);
                                        }
                                        ArrayList cards = (ArrayList) config.items;
                                        CardDataBO card = new CardDataBO();
                                        card.index = 1043;
                                        card.data = data;
                                        cards.add(card);
                                    }
                                }
                            } else if (newItem.index == 1) {
                                // Only the first video of the card's list is appended to the "50"
                                // home page data; a null or empty list adds nothing.
                                HomePageDataWrapper wrapper = HomePageDataWrapper.getInstance();
                                if (newItem != null) {
                                    synchronized (wrapper.configMap) {
                                        ArrayList<VideoDataInfo> videos = newItem.videos;
                                        if (videos != null && !videos.isEmpty()) {
                                            VideoDataInfo info = videos.get(0);
                                            HomePageDataMgr.getInstance().appendVideo(HomePageDataMgr.DataType.HOME_PAGE, "50", info);
                                        }
                                    }
                                }
                            } else if (newItem.index == 1050) {
                                HomePageDataWrapper wrapper = HomePageDataWrapper.getInstance();
                                // Unlike the cards above, the received item itself is appended
                                // rather than a new CardDataBO.
                                if (newItem != null && newItem.data != null && newItem.index == 1050) {
                                    synchronized (wrapper.configMap) {
                                        BaseDataConfig config = wrapper.configMap.get("50");
                                        if (config == null) {
                                            config = new BaseDataConfig("50");
                                            wrapper.configMap.put("50", config);
                                        }
                                        ((ArrayList) config.items).add(newItem);
                                    }
                                }
                                // Called even when the data is null; reportTopicFlowShown checks
                                // that itself.
                                reportTopicFlowShown(newItem);
                            }
                        }
                    }
                    // Once all cards are filed, the load is marked finished and hasMore is taken
                    // from manager.hasNextPage. The empty view is shown only when the adapter has
                    // no items.
                    isQuerying = false;
                    refreshLayout.setRefreshing(false);
                    hasMore = manager.hasNextPage;
                    adapter.playPosition = ENTER_PAGE_NUM_1;
                    adapter.notifyDataSetChanged();
                    if (adapter.getItemCount() == 0) {
                        noContentView.setVisibility(View.VISIBLE);
                    } else {
                        noContentView.setVisibility(View.GONE);
                    }
                    scheduleReport(true);
                }
            };
            new StringBuilder("SearchDataManager :: pullToRefresh() params: handler = [").append(handler)
                    .append("], listener = [").append(listener).append("]");
            // reset runs before any request is sent and before startTime is stamped for this
            // round.
            dataManager.reset();
            dataManager.startTime = System.currentTimeMillis();
            HomePageDataMgr.getInstance().setConfigVersion("50", 1);
            String sessionTag = "" + dataManager.hashCode();
            // Every request gets the same tag and is sent between openSession and closeSession.
            MsgSessionHelper.getInstance().openSession(sessionTag);
            FeatureTagListMessage featureMessage = new FeatureTagListMessage(new SearchDataManagerTagListCallback(dataManager, handler));
            featureMessage.setSessionTag(sessionTag);
            HttpManager.getInstance();
            HttpManager.send(featureMessage);
            new StringBuilder("SearchDataManager :: querySearchVideoList() params: handler = [").append(handler).append("]");
            QuerySearchVideoListMsg videoListMsg = new QuerySearchVideoListMsg(new SearchDataManagerVideoListCallback(dataManager, handler));
            videoListMsg.setSessionTag(sessionTag);
            HttpManager.getInstance();
            HttpManager.send(videoListMsg);
            new StringBuilder("SearchDataManager :: querySearchTopicInterest() params: handler = [").append(handler)
                    .append("], pageIndex = [1], pageSize = [9], requestType = [0]");
            QuerySearchTopicInterestMsg topicInterestMsg = new QuerySearchTopicInterestMsg(1, 0, new SearchDataManagerTopicInterestCallback(dataManager, handler), 1);
            topicInterestMsg.setSessionTag(sessionTag);
            HttpManager.getInstance();
            HttpManager.send(topicInterestMsg);
            new StringBuilder("SearchDataManager :: querySearchGameTopic() params: handler = [").append(handler).append("]");
            QuerySearchGameTopicMsg gameTopicMsg = new QuerySearchGameTopicMsg(new SearchDataManagerGameTopicCallback(dataManager, handler));
            gameTopicMsg.setSessionTag(sessionTag);
            HttpManager.getInstance();
            HttpManager.send(gameTopicMsg);
            new StringBuilder("SearchDataManager :: querySearchTopicFlow() params: handler = [").append(handler).append("]");
            TopicDataController.fetchTopicFlow(102, sessionTag, new SearchDataManagerTopicFlowCallback(dataManager, handler));
            MsgSessionHelper.getInstance().closeSession(sessionTag);
            // The listener is attached only after every request has been sent.
            dataManager.listener = listener;
        }
    }

    /**
     * Reports the topic flow as shown only when TopicUtil.joinTopicIds gives a non-empty id
     * string; the card data is treated as an ArrayList.
     */
    private static void reportTopicFlowShown(CardDataBO item) {
        if (item != null && item.data != null) {
            String idString = TopicUtil.joinTopicIds((ArrayList) item.data);
            if (!TextUtils.isEmpty(idString)) {
                TopicUtil.reportTopicPageAction(1, 101, idString, "0", 0, 0, "0");
            }
        }
    }

    /**
     * Receives the next-page result started by continueQuery. Only message 0x700 is handled, and
     * nothing happens once the activity is gone.
     */
    private Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null || !isActivityAlive()) {
                return;
            }
            if (msg.what == 0x700) {
                isQuerying = false;
                refreshLayout.setRefreshing(false);
                adapter.playPosition = ENTER_PAGE_NUM_1;
                adapter.notifyDataSetChanged();
                VideoListDownloadWrapper.MsgResultInfo result = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                // msg.obj is taken as a MsgResultInfo, and its hasMore decides whether a later
                // scroll to the end asks for another page.
                hasMore = result.hasMore;
            }
        }
    };

    @Override
    public final void reportData(PostALGDataUtil dataInfo) {
        if (!isActivityAlive()) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            return;
        }
        ArrayList<VideoDataInfo> list = flushReport();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                VideoDataInfo videoDataInfo = list.get(i);
                if (videoDataInfo != null) {
                    reportVideoEvent(videoDataInfo, (short) i, (byte) 1);
                }
            }
        }
    }

    /**
     * Throws the given Throwable as it is. The unchecked cast to T lets a checked exception pass
     * without a throws clause, and the RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
