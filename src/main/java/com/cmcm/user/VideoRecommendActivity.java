/*
 * Shows a two-column staggered grid of short-video feeds for the "35" key, loaded through a
 * VideoListDownloadWrapper on pull-to-refresh, on a refresh posted at startup, and when scrolling
 * nears the bottom. loadVideos sets loadingInProgress and hands the wrapper the Handler. The
 * Handler's case 16 clears that flag, sets the adapter's lastCardPosition, toggles the
 * empty-result hint and builds the share target from the result's extraData. onClose reports feeds
 * seen for the first time, onStop reports stay time and the shown feeds, and EventBus FeedBO
 * events copy like state into the HomePageDataMgr cards.
 */
package com.cmcm.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.ShortVideoReporter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.adapter.VideoShortRecommendAdapter;
import com.cmcm.util.LoaderMoreHelper;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoRecommendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Guards loadVideos against overlapping requests. It is set true there and reset only in the
     * Handler's result branches.
     */
    boolean loadingInProgress = false;
    /**
     * Set from the last result's hasMore in applyResult and cleared on each refresh. While true,
     * the scroll listener stops asking for more pages.
     */
    boolean noMoreData = false;
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapperImpl();
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    VideoShortRecommendAdapter adapter;
    StaggeredGridLayoutManager layoutManager;
    private ImageView titleRightImage;
    private ShareDialogFragment shareDialog;
    private VideoDataInfo shareVideoInfo;
    private long pageStartTime; // 页面起始时间
    private long pageStopTime; // 页面关闭时间
    /**
     * Set by any card action, read by onStop for its interaction report, then reset there.
     */
    boolean hasInteracted; // 是否有互动
    /**
     * replayVid of the FeedBO passed with the latest card action. onStop sends it as the videoid
     * of the interaction report.
     */
    String lastVideoId;
    private TextView resultHint;
    private ImageView recordButton;

    /**
     * Wires the title bar, refresh layout, record button, grid adapter and scroll listener, then
     * posts the first load. The adapter exists before the posted runnable runs, because that
     * runnable executes from the message queue after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tag_2);
        // Pairs with the unregister in onDestroy, so onEventMainThread receives FeedBO like
        // updates only while the activity lives.
        EventBus.getDefault().register(this);
        loadPageFrom();
        findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_left)).setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.home_title_feature_str);// 页面主标题
        TextView titleRight = (TextView) findViewById(R.id.title_right);
        titleRight.setVisibility(View.GONE);
        titleRightImage = (ImageView) findViewById(R.id.title_right_img);
        titleRightImage.setImageResource(R.drawable.tag_share_black);
        titleRightImage.setVisibility(View.GONE);
        titleRightImage.setOnClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Only the MySwipeRefreshLayout subclass gets the extra refresh-enable call; a plain
        // SwipeRefreshLayout keeps its defaults.
        if (swipeRefresh instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout) (swipeRefresh)).setEnabled(true);
            ((MySwipeRefreshLayout) (swipeRefresh)).setRefreshEnable(true);
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Ignored while a load is pending. Otherwise it resets noMoreData, sets the "35"
                // config version to 1, requests a refreshing load with it, reports first-time seen
                // feeds through onClose, and then empties seenFeeds. onClose must run before the
                // clear, or those feeds would never be reported.
                if (!loadingInProgress) {
                    noMoreData = false;
                    HomePageDataMgr.getInstance().setConfigVersion("35", 1);
                    loadVideos(true, HomePageDataMgr.getInstance().getConfigVersion("35"));
                    onClose();
                    if (adapter != null) {
                        // Locks the map itself, so the clear is exclusive with any other code
                        // synchronizing on the same map.
                        synchronized (adapter.seenFeeds) {
                            adapter.seenFeeds.clear();
                        }
                    }
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_video_recycler_view);
        resultHint = (TextView) findViewById(R.id.video_tag_on_result);
        recordButton = (ImageView) findViewById(R.id.video_tag_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortVideoRecorderActivity.launchRecorderWithFrom(VideoRecommendActivity.this,
                        1, 0, null);
            }
        });
        // The record button appears only when VideoListActivity.onReplay2() returns true.
        if (VideoListActivity.onReplay2()) {
            recordButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.GONE);
        }
        adapter = new VideoShortRecommendAdapter(this, downloadWrapper, "35");
        adapter.cardListener = new OnCardListener() {
            @Override
            public final void onCardClick(int cardPosition, CardDataBO cardData) {
            }

            @Override
            public final void onCardAction(byte opCode, Object arg) {
                // Any card action counts as interaction. lastVideoId is updated only when the
                // argument is a FeedBO, so other actions keep the previous id.
                hasInteracted = true;
                if (arg != null && arg instanceof FeedBO) {
                    lastVideoId = ((FeedBO) arg).replayVid;
                }
            }
        };
        // Registers the adapter as the data listener for "35"; onDestroy removes it under the same
        // key.
        VideoListDownloadWrapper.addDataListener("35", adapter);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not rebalance columns on its own, which
        // is why the scroll listener invalidates span assignments near the top.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // No item animator, so the whole-list notifyItemRangeChanged calls made on every load
        // state change rebind without animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        swipeRefresh.post(new Runnable() {
            @Override
            public final void run() {
                // The spinner is shown even if a load is already running; the remaining steps
                // mirror onRefresh.
                swipeRefresh.setRefreshing(true);
                if (!loadingInProgress) {
                    noMoreData = false;
                    HomePageDataMgr.getInstance().setConfigVersion("35", 1);
                    loadVideos(true, HomePageDataMgr.getInstance().getConfigVersion("35"));
                    onClose();
                    if (adapter != null) {
                        synchronized (adapter.seenFeeds) {
                            adapter.seenFeeds.clear();
                        }
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    StaggeredGridLayoutManager stagger = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    // One slot per span; findFirstVisibleItemPositions fills index 0 for the first
                    // column and index 1 for the second.
                    int[] firstVisibleItems = new int[2];
                    stagger.findFirstVisibleItemPositions(firstVisibleItems);
                    // Positions 0 or 1 in the first column mean the top row is showing. Span
                    // assignments are then recomputed so any gaps left by GAP_HANDLING_NONE close.
                    if (firstVisibleItems[0] == 0 || firstVisibleItems[0] == 1) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled fires repeatedly, so both flags, together with loadVideos' own guard,
                // keep it to one request at a time. Before the next page is requested,
                // lastCardPosition is set to 0 and every item rebinds. The Handler later sets it
                // to 1 on success or 2 on failure.
                if (!loadingInProgress && !noMoreData) {
                    if (LoaderMoreHelper.isNearBottom(VideoRecommendActivity.this.recyclerView)) {
                        adapter.lastCardPosition = 0;
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                        loadVideos(false, HomePageDataMgr.getInstance().getConfigVersion("35"));
                    }
                }
            }
        });
    }

    /**
     * Returns silently while a request is pending. Otherwise it marks loading and passes refresh
     * and version to the wrapper, which answers through handler.
     */
    public final void loadVideos(boolean refresh, int version) {
        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        downloadWrapper.onPageEvent(handler, refresh, version);
    }

    /**
     * Joins, in map iteration order, the ids whose seen count is still 0, raises each to 1 so
     * later calls skip them, and reports the joined list once when non-empty. For example, {a:0,
     * b:1, c:0} reports "a,c" and leaves {a:1, b:1, c:1}.
     */
    final void onClose() {
        if (adapter == null) {
            return;
        }
        LinkedHashMap<String, Integer> seenFeeds = adapter.getSeenFeeds();
        Iterator<Map.Entry<String, Integer>> iterator = seenFeeds.entrySet().iterator();
        StringBuilder seenBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            String feedId = entry.getKey();
            Integer viewCount = entry.getValue();
            if (viewCount == 0) {
                if (seenBuilder.length() > 0) {
                    seenBuilder.append(",");
                }
                seenBuilder.append(feedId);
                seenFeeds.put(feedId, viewCount + 1);
            }
        }
        if (!TextUtils.isEmpty(seenBuilder.toString())) {
            ShortVideoReporter.reportShortVideo("", "", "",
                    seenBuilder.toString(), "");
        }
    }

    /**
     * Created in a field initializer on the main thread, so messages are handled there and can
     * touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 16 is handled; any other message is ignored.
            switch (msg.what) {
                case 16: {
                    if (msg != null && msg.obj != null) {
                        VideoListDownloadWrapper.MsgResultInfo result = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;

                        // Null data shows the network toast only for a refresh and releases the
                        // loading flag and spinner. It then still falls through to the resultCode
                        // check below.
                        if (result.data == null) {
                            if (result.refresh) {
                                NetworkToastHelper.getInstance().showNetworkErrorToast();
                            }
                            loadingInProgress = false;
                            swipeRefresh.setRefreshing(false);
                        }

                        // resultCode 1 is the success path. A false return from applyResult is
                        // treated like a failure: state 2, plus a toast on refresh.
                        if (result.resultCode == 1) {
                            boolean success = applyResult(result);
                            if (!success) {
                                adapter.lastCardPosition = 2;
                                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                                if (result.refresh) {
                                    NetworkToastHelper.getInstance().showNetworkErrorToast();
                                }
                            }
                            loadingInProgress = false;
                            swipeRefresh.setRefreshing(false);
                            // The share target is rebuilt on every successful result, with the
                            // icon hidden until a non-empty share URL turns up. If data is null or
                            // not a FeedMessage.Result, the code inside try throws, and
                            // shareVideoInfo ends up null with the icon hidden.
                            shareVideoInfo = new VideoDataInfo("");
                            titleRightImage.setVisibility(View.GONE);
                            try {
                                FeedMessage.Result resultData = (FeedMessage.Result) result.data;
                                if (resultData.extraData != null) {
                                    JSONObject jsonObject = (JSONObject) resultData.extraData;
                                    // optString returns an empty string when "uid" or "url" is
                                    // missing from extraData.
                                    shareVideoInfo.infoProxy.access_userid(jsonObject.optString("uid"), 2);
                                    shareVideoInfo.infoProxy.access_videocapture("http://www.videoapp.example/images/logo.jpg", 2);
                                    shareVideoInfo.infoProxy.access_title(getString(R.string.short_video_tag_first, ""), 2);
                                    shareVideoInfo.infoProxy.access_shareurl(jsonObject.optString("url"), 2);
                                    shareVideoInfo.refreshFromProxy();
                                    shareVideoInfo.isShopOpen = true;
                                    // The icon is shown only when refreshFromProxy leaves a
                                    // non-empty shareUrl.
                                    if (TextUtils.isEmpty(shareVideoInfo.shareUrl)) {
                                        titleRightImage.setVisibility(View.GONE);
                                    } else {
                                        titleRightImage.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    shareVideoInfo = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                shareVideoInfo = null;
                            }
                        } else {
                            // Any resultCode other than 1 takes the failure path: state 2, a toast
                            // for refreshes, and loading released.
                            adapter.lastCardPosition = 2;
                            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                            if (result.refresh) {
                                NetworkToastHelper.getInstance().showNetworkErrorToast();
                            }
                            loadingInProgress = false;
                            swipeRefresh.setRefreshing(false);
                        }

                        // Evaluated after every case-16 result, so the hint tracks whether the
                        // adapter currently has any items.
                        if (adapter.getItemCount() == 0) {
                            resultHint.setVisibility(View.VISIBLE);
                        } else {
                            resultHint.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Sets noMoreData from hasMore and sets state 1 with a full rebind. It returns false only when
     * a ClassCastException is thrown. For example, hasMore false makes noMoreData true, and scroll
     * loading stays off until the next refresh.
     */
    private boolean applyResult(VideoListDownloadWrapper.MsgResultInfo msgResult) {
        try {
            noMoreData = !msgResult.hasMore;
            adapter.lastCardPosition = 1;
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            return true;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restamped on every resume, so onStop's stay time covers only the span since the latest
        // resume.
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * Computes stay time, comma-joins the replayVid of every feed in the adapter's list, and sends
     * up to two reports: action 2 with lastVideoId after an interaction, and action 1 with all
     * shown ids when any exist. The separator is added only when another element follows, so feeds
     * x, y, z give "x,y,z".
     */
    @Override
    public void onStop() {
        super.onStop();
        boolean isInteracted = hasInteracted;
        pageStopTime = System.currentTimeMillis();
        long stayTime = pageStopTime - pageStartTime;
        ArrayList<FeedBO> list = adapter.getFeedList();
        Iterator<FeedBO> iterator = list.iterator();
        StringBuilder seenBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            FeedBO feedBO = iterator.next();
            String feedId = feedBO.replayVid;
            seenBuilder.append(feedId);
            if (iterator.hasNext()) {
                seenBuilder.append(",");
            }
        }
        String seenFeeds = seenBuilder.toString();
        if (isInteracted) {
            BaseTracer tracer = new BaseTracerImpl("kewl_video_list")
                    .putString("videoid", lastVideoId);
            tracer.put("action", 2);
            BaseTracer stayTracer = tracer.put("staytime", stayTime);
            // vtype is 1 when an interaction left a video id, and 2 otherwise.
            stayTracer.put("vtype", !TextUtils.isEmpty(lastVideoId) ? 1 : 2);
            stayTracer.put("likecount", VideoShortFra.likeCount);
            stayTracer.put("types", 3);
            stayTracer.put("source", 3);
            stayTracer.report();
        }
        if (!TextUtils.isEmpty(seenFeeds)) {
            BaseTracer tracer = new BaseTracerImpl("kewl_video_list")
                    .putString("videoid", seenFeeds);
            tracer.put("action", 1);
            BaseTracer stayTracer = tracer.put("staytime", stayTime);
            stayTracer.put("vtype", 1);
            stayTracer.put("likecount", VideoShortFra.likeCount);
            stayTracer.put("types", 3);
            stayTracer.put("source", 3);
            stayTracer.report();
        }
        // likeCount is a shared static read by both reports. Zeroing it here starts the next
        // session's count from 0.
        VideoShortFra.likeCount = 0;
        if (adapter != null) {
            // Emptying the feed list means the next onStop reports only feeds added after this
            // point.
            synchronized (adapter.feedList) {
                adapter.feedList.clear();
            }
        }
        hasInteracted = false;
    }

    /**
     * After unregistering from EventBus, it reports any feeds not yet seen once and detaches the
     * adapter from the "35" data key.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        onClose();
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("35", adapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles only the share icon. The dialog opens only when it is not already added and a share
     * target exists. It is created once with 526 and reused afterwards, with videoInfo rebound to
     * the latest shareVideoInfo on each show.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_right_img) {
            if (shareDialog == null || !shareDialog.isAdded()) {
                if (shareVideoInfo != null) {
                    if (shareDialog == null) {
                        shareDialog = ShareDialogFragment.newInstance(526);
                    } else {
                        getSupportFragmentManager().beginTransaction().remove(shareDialog);
                    }
                    shareDialog.sourceType = 526;
                    shareDialog.shareMode = 0;
                    shareDialog.videoInfo = shareVideoInfo;
                    shareDialog.show(getSupportFragmentManager(), "ShareDialog");
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context when
     * OSVersionUtils.requiresNewTaskFlag() returns true; an Activity context starts the screen in
     * its own task.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, VideoRecommendActivity.class);
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * EventBus calls this on the main thread for each posted FeedBO. It does nothing while
     * finishing, for a null event, or when no "35" cards exist.
     */
    public void onEventMainThread(FeedBO feedBO) {
        if (isFinishing()) {
            return;
        }
        if (feedBO == null) {
            return;
        }
        ArrayList<CardDataBO> shortVideoList =
                HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                        "35");
        if (shortVideoList == null || shortVideoList.isEmpty()) {
            return;
        }

        for (int i = 0; i < shortVideoList.size(); i++) {
            CardDataBO item = shortVideoList.get(i);
            if (item == null || item.data == null || !(item.data instanceof FeedBO)) {
                continue;
            }
            FeedBO feed = (FeedBO) item.data;
            // Matches on feedId. liked and expireTime are copied only when the liked state
            // differs, but the whole list is rebound on any match. The loop stops at the first
            // match when an adapter exists.
            if (TextUtils.equals(feed.feedId, feedBO.feedId)) {
                if (feedBO.liked) {
                    if (!feed.liked) {
                        feed.liked = true;
                        feed.expireTime = feedBO.expireTime;
                    }
                } else {
                    if (feed.liked) {
                        feed.liked = false;
                        feed.expireTime = feedBO.expireTime;
                    }
                }
                if (adapter != null) {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    break;
                }
            }
        }
    }
}
