/*
 * Shows a two-column staggered grid of short videos for the id passed in the launching intent,
 * requesting pages through a VideoListDownloadWrapper and applying each result when it reaches the
 * handler. onCreate wires the views, registers with EventBus and registers the adapter as a data
 * listener under the "37" key, then posts the first refresh. loadVideos sets the loading flag, and
 * handleMessage clears it when a what-17 result with a payload arrives, so overlapping load calls
 * are dropped rather than queued. Scroll events drive paging, record-button visibility, the
 * title-background fade and scheduled analytics posts, which come back through onDataReady.
 * onReplay2 reports seen feeds whose count is still zero, and onDestroy undoes the registrations.
 */
package com.cmcm.user;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.fragment.PostALGBaseActivity;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.dynamic.presenter.ShortVideoReporter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.user.adapter.VideoShortActivityAdapter;
import com.cmcm.util.LoaderMoreHelper;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;

/**
 * The class's own onClick only builds a join point for the click aspect; the record, back and
 * share buttons use the static nested listeners further down.
 */
public class VideoFunctionActivity extends PostALGBaseActivity implements View.OnClickListener {
    // Click tracking join point for the analytics aspect.
    private static final JoinPoint.StaticPart ajc$tjp_0;

    static {
        // Built once when the class loads, so every onClick call creates its join point from this
        // same static descriptor.
        Factory factory = new Factory("VideoFunctionActivity.java", VideoFunctionActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.VideoFunctionActivity", "android.view.View", "v", "", "void"), 410);
    }

    /**
     * Holds the latest state from the scroll listener and is handed to the impression and swipe
     * counters in onDataReady.
     */
    int scrollState;
    SwipeRefreshLayout refreshLayout;

    RecyclerView recyclerView;
    StaggeredGridLayoutManager layoutManager;
    VideoShortActivityAdapter adapter;

    /**
     * Set by loadVideos and cleared by the handler once a result with a payload arrives; refresh,
     * the initial post and onScrolled all check it first.
     */
    boolean loading = false;
    /**
     * applyResult sets this to the inverse of the result's hasMore; while it is true, onScrolled
     * requests no further page, and each refresh resets it to false.
     */
    boolean hasMore = false;

    /**
     * Carries out the page requests and delivers each outcome as a what-17 message to handler.
     */
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapperImpl();
    private TextView resultHint;
    private ImageView leftButton;
    TextView  titleText;
    View titleBgView;
    /**
     * Read from the "id" extra, sent with every page request, and compared with card ids to decide
     * when the grid becomes visible.
     */
    String videoId = "";
    /**
     * Filled from the result's title and passed to the recorder by RecordClickListener; it stays
     * empty until a result with extra JSON arrives.
     */
    String shareTitle = "";
    private ImageView rightImage;
    /**
     * Created lazily by ShareClickListener and reused on later taps.
     */
    ShareDialogFragment shareDialog;
    ImageView recordButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_activity);
        EventBus.getDefault().register(this);
        loadPageFrom();
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so the screen relies on being
        // opened through start(), which always puts "id".
        videoId = bundle.getString("id");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is ignored while a request is pending; otherwise it resets
                // paging, sets the "37" config version to 1 and loads that page.
                if (loading) {
                    return;
                }
                hasMore = false;
                HomePageDataMgr.getInstance().setConfigVersion("37", 1);
                loadVideos(true, HomePageDataMgr.getInstance().getConfigVersion("37"));
                onReplay2();
                if (adapter != null) {
                    // onReplay2 runs just before this clear, so feeds not yet reported are sent
                    // before the map is emptied; the lock is taken on the map itself.
                    synchronized (adapter.seenFeeds) {
                        adapter.seenFeeds.clear();
                    }
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rcv_short_video);
        resultHint = (TextView) findViewById(R.id.video_tag_on_result);
        recordButton = (ImageView) findViewById(R.id.video_tag_record);
        recordButton.setOnClickListener(new RecordClickListener(this));
        recordButton.setVisibility(View.VISIBLE);
        adapter = new VideoShortActivityAdapter(this, downloadWrapper, "37", videoId);
        adapter.cardListener = new OnCardListener() {
            @Override
            public void onCardClick(int card, CardDataBO data) {
                // A type-8 card whose JSON id equals videoId reveals the grid and title and stops
                // the spinner; only this path makes the grid visible.
                if (card == 8 && data != null && data.data != null && data.data instanceof JSONObject) {
                    if (videoId.equals(((JSONObject)data.data).optString("id"))) {
                        recyclerView.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                        titleText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCardAction(byte card, Object data) {

            }
        };
        adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
            @Override
            public void onVideoSelected(VideoDataInfo info, Bitmap bitmap, int position) {
                if (info != null) {
                    // Records the selected video with its card position computed for "37"; the
                    // remaining byte, short and string arguments are fixed values.
                    dataUtil.addSwipeData("VideoFunctionActivity", 13, info.vid, info.userId,
                            PostALGDataUtil.computeCardPosition("37", position), (byte) 2, (short) 0, "",
                            (byte) 2, (byte) 2);
                }
            }
        };
        // The same key and adapter pair is removed in onDestroy.
        VideoListDownloadWrapper.addDataListener("37", adapter);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the spans are not rebalanced automatically; the scroll listener
        // calls invalidateSpanAssignments when the list returns to the top.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // Without an item animator, the frequent whole-range change notifications redraw the cards
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // Stays hidden until onCardClick sees the matching card, so the first load shows only the
        // refresh spinner.
        recyclerView.setVisibility(View.INVISIBLE);
        // Posted to the layout's message queue so the spinner is shown and the first load starts
        // after the view is attached; the steps repeat the refresh listener's.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                if (loading) {
                    return;
                }
                hasMore = false;
                HomePageDataMgr.getInstance().setConfigVersion("37", 1);
                loadVideos(true, HomePageDataMgr.getInstance().getConfigVersion("37"));
                onReplay2();
                if (adapter != null) {
                    synchronized (adapter.seenFeeds) {
                        adapter.seenFeeds.clear();
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Any non-idle state schedules a post with false and the idle state with true.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleDataPost(false);
                } else {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    // One slot per span; a first visible item of 0 or 1 in the first span means
                    // the list is at its top, and span assignments are then recomputed.
                    int[] firstPositions = new int[2];
                    layoutManager.findFirstVisibleItemPositions(firstPositions);
                    if (firstPositions[0] == 0 || firstPositions[0] == 1) {
                        VideoFunctionActivity.this.layoutManager.invalidateSpanAssignments();
                    }
                    scheduleDataPost(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Requests the next page only when nothing is loading, hasMore is false and the
                // list nears its bottom; the adapter is redrawn with state 0 first, and the
                // handler later sets 1 on success or 2 on failure.
                if (!loading && !hasMore && LoaderMoreHelper.isNearBottom(VideoFunctionActivity.this.recyclerView)) {
                    adapter.lastCardPosition = 0;
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    loadVideos(false, HomePageDataMgr.getInstance().getConfigVersion("37"));
                }
                // Scrolling down (dy > 0) hides the record button; scrolling up or a zero delta
                // shows it.
                recordButton.setVisibility(dy <= 0 ? View.VISIBLE : View.GONE);
                // The header's top turns negative as it scrolls up; with no header card the offset
                // is 0, which leaves the background fully transparent.
                int offset = adapter.headerCard != null ? adapter.headerCard.headerView.getTop() : 0;
                titleBgView.setVisibility(View.VISIBLE);
                // Fade the title background in over the first 200px of header offset.
                int from = 0;
                int to = 200;
                int value = Math.abs(offset);
                // For offset -80, value 80 gives alpha 80 / 200 = 0.4; an offset beyond the limit,
                // such as -350, clamps to 200 and gives alpha 1.0.
                float clamped = value == 0 ? from : (value > to ? to : value);
                float multiplier = clamped * 1.0f;
                float t = multiplier / to;
                titleBgView.setAlpha(t);
            }
        });
        leftButton = (ImageView) findViewById(R.id.img_left);
        rightImage = (ImageView) findViewById(R.id.title_right_img);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setVisibility(View.INVISIBLE);
        titleBgView = findViewById(R.id.personal_title_bg_view);
        leftButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * Sends one request for the given page unless one is already pending; callers pass the "37"
     * config version from HomePageDataMgr as the page.
     */
    public final void loadVideos(boolean refresh, int page) {
        if (loading) {
            return;
        }
        loading = true;
        downloadWrapper.onPageEvent(handler, refresh, page,videoId);
    }
    /**
     * Joins every seen feed whose count is 0 into a comma-separated list, raises each count to 1
     * so later calls skip it, and reports the list once; for {a:0, b:1, c:0} it reports "a,c", and
     * with no zero counts nothing is sent.
     */
    final void onReplay2() {
        if (adapter != null) {
            LinkedHashMap<String, Integer> feeds = adapter.getSeenFeeds();
            Iterator<Map.Entry<String, Integer>> it = feeds.entrySet().iterator(); //获得映射的迭代器
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();//获得元素
                String key = entry.getKey();
                Integer value = entry.getValue();
                if (value == 0) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(key);
                    feeds.put(key, value + 1);
                }
            }
            if (!TextUtils.isEmpty(sb.toString())){
                ShortVideoReporter.reportShortVideo("","","",sb.toString(),"");
            }
        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so results are applied on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what 17 is handled; its obj carries a
                // VideoListDownloadWrapper.MsgResultInfo.
                case 17: {
                    if (msg == null || msg.obj == null) {
                        return;
                    }
                    final VideoListDownloadWrapper.MsgResultInfo info = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                    // A result without data shows the network toast only for refresh requests and
                    // stops the spinner; the resultCode check below still runs afterwards.
                    if (info.data == null) {
                        if (info.refresh) {
                            NetworkToastHelper.getInstance().showNetworkErrorToast();
                        }
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                    // resultCode 1 counts as success: applyResult sets state 1, and if it returns
                    // false, state 2 and the refresh toast are shown, as for any other result
                    // code.
                    if (info.resultCode == 1) {
                        if (!applyResult(info)) {
                            adapter.lastCardPosition = 2;
                            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                            if (info.refresh) {
                                NetworkToastHelper.getInstance().showNetworkErrorToast();
                            }
                        }
                        // The extra JSON supplies title, uid and url; they build the VideoDataInfo
                        // used for sharing, and the share button appears only when its shareUrl is
                        // non-empty after refreshFromProxy.
                        if (info.extra != null && info.extra instanceof JSONObject) {
                            JSONObject json  = (JSONObject) info.extra;
                            titleText.setText(json.optString("title"));
                            shareTitle = json.optString("title");
                            VideoDataInfo  videoDataInfo = new VideoDataInfo("");
                            videoDataInfo.infoProxy.access_videocapture("http://www.videoshare.example/images/logo.jpg",2);
                            videoDataInfo.infoProxy.access_userid(json.optString("uid"),2);
                            videoDataInfo.infoProxy.access_title(getResources().getString(R.string.short_video_tag_first,json.optString("title")),2);
                            videoDataInfo.infoProxy.access_shareurl(json.optString("url"),2);
                            videoDataInfo.refreshFromProxy();
                            videoDataInfo.isShopOpen = true;
                            if (TextUtils.isEmpty(videoDataInfo.shareUrl)){
                               rightImage.setVisibility(View.GONE);
                            } else {
                                rightImage.setVisibility(View.VISIBLE);
                            }
                            // Each successful result carrying extra JSON replaces the share
                            // listener, so sharing uses the latest title and url.
                            rightImage.setOnClickListener(new ShareClickListener(VideoFunctionActivity.this, videoDataInfo));
                        }
                        loading = false;
                        // The spinner stops here only if the grid is already visible; otherwise
                        // onCardClick stops it once the matching card is reported.
                        if (recyclerView.getVisibility() == View.VISIBLE) {
                            refreshLayout.setRefreshing(false);
                        }
                        scheduleDataPost(true);
                    } else {
                        adapter.lastCardPosition = 2;
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                        if (info.refresh) {
                            NetworkToastHelper.getInstance().showNetworkErrorToast();
                        }
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                    // The empty-result hint follows the adapter's item count after every what-17
                    // result, whatever the outcome.
                    if(adapter.getItemCount() ==0) {
                        resultHint.setVisibility(View.VISIBLE);
                    }else {
                        resultHint.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Returns false only when a ClassCastException is raised; the caller then shows state 2 and,
     * for a refresh, the network toast.
     */
    private boolean applyResult(VideoListDownloadWrapper.MsgResultInfo info){
        try {
            hasMore = !info.hasMore;
            adapter.lastCardPosition = 1;
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            return true;
        } catch (ClassCastException ex){
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, reports unseen feeds one last time, drops the "37" config and
        // detaches the adapter listener.
        EventBus.getDefault().unregister(this);
        onReplay2();
        HomePageDataMgr.getInstance().removeConfig("37");
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("37",adapter);
        }
        // A null token removes every pending callback and message, so no result is applied to the
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDataReady(PostALGDataUtil dataUtil) {
        if (recyclerView!= null && adapter != null) {
            dataUtil.addCardImpressions(scrollState, recyclerView, adapter.getCards(),"VideoFunctionActivity");
            dataUtil.addCardSwipes("37", scrollState, recyclerView, adapter.getCards(), 13, (byte) 2,"VideoFunctionActivity");
        }
    }

    @Override
    public final void onClose() {
        pageName = "VideoFunctionActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
    }

    public static void start(Context context,String id){
        Intent intent = new Intent();
        intent.setClass(context, VideoFunctionActivity.class);
        intent.putExtra("id",id);
        // Starting an activity from a non-Activity context needs a new task, so the flag is added
        // when OSVersionUtils.requiresNewTaskFlag() requires it.
        if (!(context instanceof Activity)) {
            if (OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);

    }
    /**
     * EventBus calls this on the main thread for each posted FeedBO; the first "37" card with the
     * same feedId takes the event's liked state and expireTime only if liked differs, and the
     * whole list is redrawn even when nothing changed.
     */
    public void onEventMainThread(FeedBO feed) {
        if (isFinishing() || feed == null) {
            return;
        }

        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                "37");

        if (cards == null || cards.isEmpty()) {
            return;
        }

        for ( int i = 0; i < cards.size(); i++) {
            CardDataBO data = cards.get(i);
            if (data != null && data.data != null && data.data instanceof FeedBO) {
                FeedBO dat = (FeedBO) data.data;
                // TextUtils.equals treats two null feedIds as equal, so a null-id event matches a
                // null-id card.
                if (TextUtils.equals(dat.feedId, feed.feedId)) {
                    if (feed.liked) {
                        if (!dat.liked) {
                            dat.liked = true;
                            dat.expireTime = feed.expireTime;
                        }
                    } else {
                        if (dat.liked) {
                            dat.liked = false;
                            dat.expireTime = feed.expireTime;
                        }
                    }

                    // When adapter is null the loop does not return and goes on checking the
                    // remaining cards.
                    if (adapter != null) {
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Keeps a strong reference to the activity and reports the click in finally, so the aspect
     * runs even if the launch throws.
     */
    static class RecordClickListener implements View.OnClickListener {
        private final VideoFunctionActivity activity;

        RecordClickListener(final VideoFunctionActivity activity) {
            super();
            this.activity = activity;
        }

        // Click tracking join point for the analytics aspect.
        private static final JoinPoint.StaticPart ajc$tjp_0;

        static {
            org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("VideoFunctionActivity.java", RecordClickListener.class);
            ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.VideoFunctionActivity$3", "android.view.View", "v", "", "void"), 112);
        }

        @Override
        public void onClick(final View view) {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            try {
                int from;
                from = 1;
                // Passes from value 1, a fixed 0 and the current shareTitle, which is empty until
                // a titled result arrives.
                ShortVideoRecorderActivity.launchRecorderWithFrom(activity, from, 0 ,activity.shareTitle);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        }
    }

    /**
     * Sends the title bar's back arrow to onBackPressed, reporting the click in finally.
     */
    static class BackClickListener implements View.OnClickListener {
        private final VideoFunctionActivity activity;

        BackClickListener(final VideoFunctionActivity activity) {
            super();
            this.activity = activity;
        }

        // Click tracking join point for the analytics aspect.
        private static final JoinPoint.StaticPart ajc$tjp_0;

        static {
            org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("VideoFunctionActivity.java", BackClickListener.class);
            ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.VideoFunctionActivity$8", "android.view.View", "v", "", "void"), 206);
        }

        @Override
        public void onClick(final View view) {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            try {
                activity.onBackPressed();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        }
    }

    /**
     * Each instance holds the VideoDataInfo built from a single result; a newer result installs a
     * new instance.
     */
    static class ShareClickListener implements View.OnClickListener {
        final VideoFunctionActivity activity;
        final VideoDataInfo info;

        ShareClickListener(final VideoFunctionActivity activity, final VideoDataInfo info) {
            super();
            this.activity = activity;
            this.info = info;
        }

        // Click tracking join point for the analytics aspect.
        private static final JoinPoint.StaticPart ajc$tjp_0;

        static {
            org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("VideoFunctionActivity.java", ShareClickListener.class);
            ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.VideoFunctionActivity$9", "android.view.View", "v", "", "void"), 347);
        }

        @Override
        public void onClick(final View view) {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            try {
                final VideoDataInfo info1 = info;
                // A dialog already added is left as it is, so repeated taps do not stack dialogs;
                // a null info makes the tap do nothing.
                if (activity.shareDialog != null&&activity.shareDialog.isAdded()) {
                    return;
                } else if (info1 != null) {
                    if (activity.shareDialog == null) {
                        activity.shareDialog = ShareDialogFragment.newInstance(526);
                    } else {
                        activity.getSupportFragmentManager().beginTransaction().remove(activity.shareDialog);
                    }
                    // Source type 526, share mode 0 and this listener's info are set again before
                    // every show, since the dialog instance is reused.
                    activity.shareDialog.sourceType = 526;
                    activity.shareDialog.shareMode = 0;
                    activity.shareDialog.videoInfo = info1;
                    activity.shareDialog.show(activity.getSupportFragmentManager(), "ShareDialog");
                }

            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        }
    }
}
