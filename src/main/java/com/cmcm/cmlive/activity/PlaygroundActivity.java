/*
 * Shows a two-column staggered grid for category "42" and loads its pages through a
 * VideoListDownloadWrapper, which is handed this activity's handler; the handler acts on message
 * 106 as a page result. onCreate registers the adapter as the wrapper's data listener, sends a
 * separate game-list request and loads the first page. Pull-to-refresh reloads from the start, and
 * scrolling near the bottom asks for the next page. The loading flag, shared by loadData,
 * requestList and the handler, allows one list request at a time, and noMoreData stops paging once
 * a result has no more pages. Scroll-state changes and finished loads schedule analytics posts.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.fragment.PostALGBaseActivity;
import com.cmcm.game.playground.LiveGameListMessage;
import com.cmcm.game.playground.PlaygroundAdapter;
import com.cmcm.game.playground.PlaygroundItemOffsetDecoration;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.homepage.HomePageDataWrapper;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.Commons;
import com.cmcm.notification.TransparentActivityAct;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.util.LoaderMoreHelper;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.live.royal.R;

public class PlaygroundActivity extends PostALGBaseActivity implements View.OnClickListener {
    /**
     * Set when the activity is built and set again in onResume for pageFrom 1, so onStop measures
     * the stay from the latest resume.
     */
    private long enterTime = System.currentTimeMillis();
    
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    private AutoRtlImageView backButton;
    private LowMemImageView rankButton;

    PlaygroundAdapter adapter;
    StaggeredGridLayoutManager layoutManager;
    VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapperImpl();
    /**
     * True from requestList until the handler processes a 106 message; while set, loadData,
     * requestList and bottom paging do nothing.
     */
    boolean loading = false;
    /**
     * Taken from !resultInfo.hasMore on each successful result and cleared by loadData, so a full
     * reload turns paging back on.
     */
    boolean noMoreData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playground);

        loadPageFrom();
        backButton = (AutoRtlImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        rankButton = (LowMemImageView) findViewById(R.id.iv_rank);
        rankButton.setOnClickListener(this);

        // Drops whatever HomePageDataMgr holds for category "42" before the adapter is created;
        // onDestroy removes the adapter's category again.
        HomePageDataMgr.getInstance().removeConfig("42");
        adapter = new PlaygroundAdapter(this);
        adapter.listener = adapterListener;
        // Registered under "42" and removed under the same key in onDestroy.
        VideoListDownloadWrapper.addDataListener("42", adapter);

        recyclerView = (RecyclerView) findViewById(R.id.live_game_recycler_view);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items between columns by itself,
        // so the scroll listener calls invalidateSpanAssignments when the grid is back at the top.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PlaygroundItemOffsetDecoration());
        //禁止item动画
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        // Only the MySwipeRefreshLayout subclass gets refresh switched on explicitly; a plain
        // SwipeRefreshLayout keeps its own settings.
        if (swipeRefresh instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout) swipeRefresh).setRefreshEnable(true);
            swipeRefresh.setEnabled(true);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a request is already running, loadData returns early and the spinner keeps
                // showing until that request's 106 result turns it off.
                swipeRefresh.setRefreshing(true);
                loadData(1);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // One slot per column: findFirstVisibleItemPositions fills one entry per span,
                    // and the grid has two.
                    int[] firstVisibleItemPositions = new int[2];
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions);

                    // When the first column shows item 0 or 1, the columns are laid out again so
                    // the top rows line up.
                    if (firstVisibleItemPositions[0] == 0 || firstVisibleItemPositions[0] == 1) {
                        PlaygroundActivity.this.layoutManager.invalidateSpanAssignments();
                    }
                }

                // Posting is scheduled with true only once scrolling stops; any other state passes
                // false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleDataPost(true);
                } else {
                    scheduleDataPost(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with loading false, noMoreData false and the list near its end, this
                // requests the next page; the loading flag that requestList sets stops further
                // scroll events from sending a second request.
                if (!loading && !noMoreData && LoaderMoreHelper.isNearBottom(PlaygroundActivity.this.recyclerView)) {
                    // selectedIndex becomes 0 while a page is requested; the handler sets 1 after
                    // a success and 2 after a failure, and all items are rebound so the adapter
                    // draws the new value.
                    adapter.selectedIndex = 0;
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    // Paging keeps the current config version and uses load type 4, with refresh
                    // false; the first load uses type 0 and pull-to-refresh type 1.
                    requestList(false, HomePageDataMgr.getInstance().getConfigVersion("42"), 4);
                }
            }
        });

        // The game-list callback may leave early if the activity is finishing or destroyed;
        // otherwise it posts to the activity's handler, created while the activity was built, so
        // adapter changes run on that handler's thread. A null payload, a failed code or an empty
        // list changes nothing.
        LiveGameListMessage msg = new LiveGameListMessage(new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object payload) {
                if (PlaygroundActivity.this.isFinishing() || PlaygroundActivity.this.isDestroyed()) {
                    return;
                }

                PlaygroundActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 1 && payload != null) {
                            if (payload instanceof LiveGameListMessage.Result) {
                                LiveGameListMessage.Result result = (LiveGameListMessage.Result) payload;
                                if (result.games != null && result.games.size() > 0) {
                                    HomePageDataWrapper.getInstance().addPlaygroundGameData(result.games);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        });
        HttpManager.getInstance().send(msg);

        // First page, load type 0, sent with refresh true through loadData.
        loadData(0);
        if (pageFrom == 1) {
            SearchDataReporter.reportSearchSource(1, String.valueOf(1), "", "");
        }
        // Defaults to 0; startAtPageOne puts 1 here, and the value is passed to the video player
        // when an item is chosen.
        startPage = getIntent().getByteExtra("lm_view_start_page", (byte)0);
        LiveCommonReport.reportPageShow(1, pageFrom);
    }

    /**
     * Returns false only when a ClassCastException is thrown; on success it stores the more-pages
     * state and sets selectedIndex to 1.
     */
    private boolean handleResultInfo(VideoListDownloadWrapper.MsgResultInfo resultInfo) {
        try {
            noMoreData = !resultInfo.hasMore;
            adapter.selectedIndex = 1;
            adapter.notifyDataSetChanged();
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The page result that the download wrapper sends to this handler.
                case 106:
                    if (isFinishing() || PlaygroundActivity.this.isDestroyed()) {
                        return;
                    }

                    // With no result object only the loading flag and the spinner are reset; the
                    // adapter's selectedIndex stays as it was.
                    if (msg == null || msg.obj == null) {
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        return;
                    }
                    VideoListDownloadWrapper.MsgResultInfo resultInfo = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                    // Missing data shows a toast only for a refresh, then goes on to the
                    // result-code check below.
                    if (resultInfo.data == null) {
                        if (resultInfo.refresh) {
                            ToastUtils.showResId(PlaygroundActivity.this, R.string.tips_network_error, Toast.LENGTH_SHORT);
                        }
                        loading = false;
                    }
                    // Result code 1 counts as success; any other code sets selectedIndex to 2, and
                    // a network toast appears only when the request was a refresh.
                    if (resultInfo.resultCode == 1) {
                        if (!handleResultInfo(resultInfo)) {
                            adapter.selectedIndex = 2;
                            adapter.notifyDataSetChanged();
                            if (resultInfo.refresh) {
                                ToastUtils.showResId(PlaygroundActivity.this, R.string.tips_network_error, Toast.LENGTH_SHORT);
                            }
                        }
                        loading = false;
                    } else {
                        adapter.selectedIndex = 2;
                        adapter.notifyDataSetChanged();
                        if (resultInfo.refresh) {
                            ToastUtils.showResId(PlaygroundActivity.this, R.string.tips_network_error, Toast.LENGTH_SHORT);
                        }
                        loading = false;
                    }
                    // Every path that gets here stops the spinner and schedules a data post,
                    // whatever the result.
                    swipeRefresh.setRefreshing(false);
                    scheduleDataPost(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Full reload: it resets noMoreData, writes config version 1 for "42", reads it back and
     * requests with refresh true. Example: pull-to-refresh calls loadData(1), which leads to
     * requestList(true, version, 1).
     */
    private void loadData(int type) {
        if (loading) {
            return;
        }
        noMoreData = false;

        HomePageDataMgr.getInstance().setConfigVersion("42", 1);
        final int configVersion = HomePageDataMgr.getInstance().getConfigVersion("42");
        requestList(true, configVersion, type);
    }

    /**
     * Sets loading before handing the handler to the wrapper, so only the matching 106 message
     * clears it.
     */
    public final void requestList(boolean refresh, int version, int loadType) {
        if (loading) {
            return;
        }
        loading = true;
        downloadWrapper.onPageEvent(handler, refresh, version, loadType);
    }

    /**
     * Adds trivia data at the top only when the config has a non-zero nextTime or a non-empty
     * videoId; a null config is ignored. The change runs through mainHandler.
     */
    TriviaConfigureController.OnQueryDataCallBack triviaCallback = new TriviaConfigureController.OnQueryDataCallBack() {
        @Override
        public void onConfigLoaded(final TriviaConfigureBo configBo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (configBo != null) {
                        if (configBo.nextTime != 0 || !TextUtils.isEmpty(configBo.videoId)) {
                            HomePageDataWrapper.getInstance().addTriviaData(configBo);
                            adapter.notifyItemInserted(0);
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == rankButton) {
            // Assumes a current account exists; the rank page URL ends in the account's area.
            TransparentActivityAct.startWithUrl(PlaygroundActivity.this, Commons.getAccountSignature(com.cmcm.live.utils.ServerAddressUtils.getRankListUrl() + AccountManager.getInstance().getCurrentAccount().area));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a page show on every resume, with pagebutton 999999999.
        reportTrace(1, 999999999);

        if (pageFrom == 1) {
            enterTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stay time is reported only for pageFrom 1 and only when it is positive.
        if (pageFrom == 1) {
            long stayTime = System.currentTimeMillis() - enterTime;
            if (stayTime > 0) {
                SearchDataReporter.reportSearchTime(2, stayTime);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages so no 106 result reaches a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        if (adapter != null) {
            // Removes the adapter's category data before unregistering the listener below.
            adapter.dataManager.removeConfig(adapter.categoryId);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }

        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("42", adapter);
        }
    }

    /**
     * 基本id：kewl_palygroup_page
     * 
     * 字段名称           | 类型
     * userid2         | String
     * logs            | int
     * pagebutton      | int
     * trivias         | int
     * mealtimes       | int
     * guess           | int
     * 
     * trivias、mealtimes、guess 固定上报 999999999
     * @param logs 1：页面展示 2：点击视频
     */
    static void reportTrace(int logs, int pagebutton) {
        // A new tracer is built and reported on each call, tagged with the current user id.
        BaseTracer tracer = new BaseTracerImpl("kewl_palygroup_page").setString("userid2", AccountManager.getInstance().getUserId());
        tracer.setInt("logs", logs);
        tracer.setInt("pagebutton", pagebutton);
        tracer.setInt("trivias", 999999999);
        tracer.setInt("mealtimes", 999999999);
        tracer.setInt("guess", 999999999);
        tracer.report();
    }

    /**
     * A null context does nothing. NEW_TASK is added only for a non-Activity context when
     * OSVersionUtils requires it. pageFrom is cast to byte, so values outside -128 to 127 wrap.
     */
    public static void start(Context context, int pageFrom) {
        if (context == null) {
            return;
        }
        Intent intent = createIntentWithPageFrom(context, PlaygroundActivity.class, (byte) pageFrom);
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start with pageFrom 2, and also sets start page 1 for the player.
     */
    public static void startAtPageOne(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = createIntentWithPageFrom(context, PlaygroundActivity.class, (byte) 2);
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("lm_view_start_page", (byte)1);
        context.startActivity(intent);
    }

    /**
     * Read from the intent in onCreate; 0 unless startAtPageOne set it.
     */
    byte startPage;

    /**
     * The player opens only for items with a non-empty videoSource, but swipe data and the click
     * trace are recorded for any non-null item.
     */
    private AbsRecyclerViewAdapter.VideoAdapterListener adapterListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override
        public void onVideoSelected(VideoDataInfo item, Bitmap bitmap, int position) {
            PlaygroundActivity activity = PlaygroundActivity.this;
            if (item != null) {
                if (!TextUtils.isEmpty(item.videoSource)) {
                    CMVideoPlayerFragment.launch(activity, null, item, activity.downloadWrapper, bitmap, 42, null,
                            -1, null, null, activity.startPage, (byte) 10);
                }
                byte videoType = PostALGDataUtil.resolveItemType(item, (byte) 0);
                // The card position is worked out from category "42" and the adapter position.
                activity.dataUtil.addSwipeData("PlaygroundActivity",
                        22, item.vid, item.userId,
                        PostALGDataUtil.computeCardPosition("42", position),
                        (byte) 2, PostALGDataUtil.getV(item), PostALGDataUtil.getC(item),
                        videoType, (byte) 2);
                reportTrace(2, 4);
                if (activity.pageFrom == 1) {
                    // Search click data is sent only for pageFrom 1, and only when both vid and
                    // userId are non-empty.
                    if (!TextUtils.isEmpty(item.vid) && !TextUtils.isEmpty(item.userId)) {
                        SearchDataReporter.reportSearchSource(2, String.valueOf(1), item.vid, item.userId);
                    }
                }
            }
        }
    };

    @Override
    public final void onDataReady(PostALGDataUtil util) {
        // Skipped when called before onCreate has built the list and adapter.
        if (recyclerView == null || adapter == null) {
            return;
        }
        // Impressions and swipes are taken from the list's current scroll state and the adapter's
        // cards.
        util.addCardImpressions(recyclerView.getScrollState(),
                recyclerView, adapter.getCards(),
                "PlaygroundActivity");
        HomePageDataMgr.DataType dataType = HomePageDataMgr.DataType.HOME_PAGE;
        util.addCardSwipes("42",
                this.recyclerView.getScrollState(),
                this.recyclerView, adapter.getCards(),
                22,
                (byte) 0,
                "PlaygroundActivity");
    }

    @Override
    public final void onClose() {
        // Sets the page name used by the base activity's reporting.
        pageName = "PlaygroundActivity";
    }
}
