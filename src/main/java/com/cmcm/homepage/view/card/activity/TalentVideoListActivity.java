/*
 * Shows a two-column grid of videos for the channel keyed "27", with pull-to-refresh, load-more on
 * scroll and an optional banner card. onCreate wires the adapter, the download wrapper, the
 * refresh layout and the scroll listener, then starts the first load. loadVideos asks the download
 * wrapper for a page, and the answer comes back as message 101 on handler, which clears the
 * loading flag, updates hasMore, cardStyle and the empty view. Banner data is fetched on its own
 * through QueryChannelBannerMessage and stored in HomePageDataMgr on the main thread. The scroll
 * state is shared with onDataReady for impression and swipe reporting.
 */
package com.cmcm.homepage.view.card.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.fragment.PostALGBaseActivity;
import com.cmcm.homepage.adapter.TalentVideoListAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.message.QueryChannelBannerMessage;
import com.cmcm.util.LoaderMoreHelper;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.torrovex.tasksystem.banner.BannerData;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TalentVideoListActivity extends PostALGBaseActivity {
    /**
     * 顶部返回按钮
     */
    private ImageView backButton;
    /**
     * 视频列表
     */
    RecyclerView recyclerView;
    /**
     * 视频列表适配器
     */
    TalentVideoListAdapter adapter;
    /**
     * 视频列表下载类
     */
    VideoListDownloadWrapper downloadWrapper;

    /**
     * 刷新控件
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * 是否有更多数据
     */
    boolean hasMore = true;
    /**
     * 是否数据正在加载中
     */
    boolean loading = false;
    /**
     * 是否banner正在加载中
     */
    boolean bannerLoading = false;
    /**
     * 列表滚动状态
     */
    int scrollState;

    private TextView emptyView;

    /**
     * Read from the "lm_view_start_page" extra: 0 through start(), 1 through startAtSecondPage();
     * passed on when a video is opened.
     */
    byte startPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_talent_video_2);

        downloadWrapper = new VideoListDownloadWrapperImpl();

        startPage = getIntent().getByteExtra("lm_view_start_page", (byte) 0);
        recyclerView = (RecyclerView) findViewById(R.id.talent_video_recylerview);

        backButton = (ImageView) findViewById(R.id.talent_video_back);
        // Finishes this activity; see BackClickListener.
        backButton.setOnClickListener(new BackClickListener(this));

        adapter = new TalentVideoListAdapter(this);
        adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
            @Override
            public void onVideoSelected(VideoDataInfo videoData, Bitmap thumb, int position) {
                // The player gets the same downloadWrapper and startPage this list uses; it is
                // launched even when videoData is null.
                CMVideoPlayerFragment.launch(TalentVideoListActivity.this, null, videoData, downloadWrapper,
                        thumb, 27, null, -1, null, null, startPage,
                        (byte) 15);
                // The swipe record reads vid and userId, so it is only added for non-null data.
                if (videoData != null) {
                    byte actionType = PostALGDataUtil.resolveItemType(videoData, (byte) 0);
                    dataUtil.addSwipeData("TalentVideoListActivity", 12, videoData.vid, videoData.userId,
                            PostALGDataUtil.computeCardPosition("27", position), (byte) 2, PostALGDataUtil.getV(videoData),
                            PostALGDataUtil.getC(videoData), actionType, (byte) 2);
                }
            }
        };
        // Registers the adapter so pages downloaded for "27" reach it; onDestroy removes it again.
        VideoListDownloadWrapper.addDataListener("27", adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // No item animator, so the frequent notifyDataSetChanged calls redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dpToPx(1.0F)));
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.talent_video_refresh);
        // Only the MySwipeRefreshLayout subclass needs the extra refresh switch; a plain
        // SwipeRefreshLayout skips it.
        if (refreshLayout instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout) refreshLayout).setEnabled(true);
            ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideosAndBanner();
            }
        });

        // Deferred to the view's message queue, so the spinner and the first load start after
        // onCreate returns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadVideosAndBanner();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Kept for onDataReady, which passes it to the impression and swipe reporting.
                scrollState = newState;
                // Idle state passes true to scheduleDataPost; every other state (dragging,
                // settling) passes false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleDataPost(true);
                }else {
                    scheduleDataPost(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load-more fires only when no request is in flight, the last successful page
                // reported more data, and the list is near its bottom; cardStyle becomes 0 before
                // the request and 1 or 2 when the reply arrives.
                if (!loading && hasMore && LoaderMoreHelper.isNearBottom(TalentVideoListActivity.this.recyclerView)) {
                    adapter.cardStyle = 0;
                    adapter.notifyDataSetChanged();
                    loadVideos(false);
                }
            }
        });
        emptyView = (TextView) findViewById(R.id.video_empty);
    }

    /**
     * 加载视频数据
     */
    private void loadVideos(boolean refresh) {
        // The flag is cleared only when handler gets message 101, so one request runs at a time
        // and a missing reply blocks further loads.
        if (loading) {
            return;
        }
        loading = true;

        // A refresh resets the config version for "27" to 1 before reading it; load-more reuses
        // whatever version is current.
        if(refresh) {
            HomePageDataMgr.getInstance().setConfigVersion("27", 1);
        }

        int version = HomePageDataMgr.getInstance().getConfigVersion("27");
        // Returns at once; the result arrives later as message 101 on handler.
        downloadWrapper.onPageEvent3(handler, refresh, version);
    }

    /**
     * 加载视频列表和banner数据
     */
    private void loadVideosAndBanner() {
        // The video refresh is always requested (still subject to the loading guard), while the
        // banner is only requested when no banner request is in flight.
        loadVideos(true);
        if (!bannerLoading) {
            bannerLoading = true;
            QueryChannelBannerMessage msg = new QueryChannelBannerMessage(4, new AsyncActionCallback() {
                @Override
                public void onResult(final int resultCode, final Object result) {
                    // Reset on the callback's thread before posting, so a new banner request is
                    // allowed even if the activity is closing.
                    bannerLoading = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips adapter and data updates once the activity is finishing or
                            // destroyed.
                            if (!isFinishing() && !isDestroyed()) {
                                // Any other result code or payload leaves the banner as it was and
                                // sends no banner event.
                                if (resultCode == 1 && result != null && result instanceof BannerData) {
                                    BannerData data = (BannerData) result;
                                    // An empty or null banner list removes the existing banner
                                    // card instead of keeping a stale one.
                                    if (data.data != null && !data.data.isEmpty()) {
                                        HomePageDataMgr.getInstance().setBannerCard("27", data);
                                    } else {
                                        HomePageDataMgr.getInstance().removeBannerCard("27");
                                    }
                                    adapter.notifyDataSetChanged();
                                    RecyclerViewBanner.reportBannerEvent(4, 1, "");
                                }

                            }
                        }
                    });
                }
            });
            HttpManager.getInstance().send(msg);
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
        if (downloadWrapper != null) {
            // The listener is removed before the check below, so getDataListeners returns null
            // only when no other screen is still listening on "27".
            VideoListDownloadWrapper.removeDataListener("27", adapter);
            if (VideoListDownloadWrapper.getDataListeners("27") == null) {
                if (adapter != null) {
                    // With no listeners left, the channel's stored config is dropped.
                    HomePageDataMgr.getInstance().removeConfig(adapter.channelId);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if (handler != null) {
            // Drops pending 101 messages so handleMessage never touches views of a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 等待刷新UI拿到数据后的回调
     */
    public Handler handler = new Handler() {
        // Handles only message 101 from the download wrapper; msg.obj must be a MsgResultInfo.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                // The spinner stops and loading clears on both success and failure.
                refreshLayout.setRefreshing(false);
                loading = false;
                VideoListDownloadWrapper.MsgResultInfo infoObj = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;

                if (infoObj.resultCode == 1) {//成功
                    adapter.cardStyle = 1;
                    // hasMore changes only on success; after a failure the old value stays, so
                    // scrolling to the bottom can try again.
                    hasMore = infoObj.hasMore;
                    adapter.notifyDataSetChanged();
                    scheduleDataPost(true);
                } else {
                    // Failure shows a toast and sets cardStyle 2, keeping whatever cards the
                    // adapter already holds.
                    showToastRes(R.string.network_unstable);
                    adapter.cardStyle = 2;
                    adapter.notifyDataSetChanged();
                }
                // The empty view shows for no items, or for exactly one item whose first card has
                // index 1020; e.g. count 1 with index 1020 shows it, count 1 with any other index
                // or count 2 hides it.
                if (adapter.getItemCount() == 0 ||
                        (adapter.getItemCount() == 1 && adapter.getCardList().size() > 0
                                && ((CardDataBO) adapter.getCardList().get(0)).index == 1020)) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public final void onDataReady(PostALGDataUtil dataUtil) {
        if (recyclerView != null && adapter != null) {
            // Impressions and swipes are computed from the cards currently laid out in
            // recyclerView under the stored scrollState.
            dataUtil.addCardImpressions(scrollState, recyclerView, adapter.getCardList(), "TalentVideoListActivity");
            dataUtil.addCardSwipes("27", scrollState, recyclerView, adapter.getCardList(), 12, (byte) 0, "TalentVideoListActivity");
        }
    }

    @Override
    public final void onClose() {
        // Sets the page name used by the base activity's reporting.
        pageName = "TalentVideoListActivity";
    }

    /**
     * 启动达人视频页面
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TalentVideoListActivity.class);

        // NEW_TASK is added only when the caller is not an Activity and OSVersionUtils reports the
        // flag is required.
        if (!(context instanceof Activity)) {
            if (OSVersionUtils.requiresNewTaskFlag()) {
                //非activity启动时需要这个标识
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);
    }

    /**
     * 启动达人视频页面，lm_view_start_page 设为 1
     */
    public static void startAtSecondPage(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TalentVideoListActivity.class);
        // Same as start() apart from this extra, which onCreate reads into startPage.
        intent.putExtra("lm_view_start_page", (byte) 1);
        if (!(context instanceof Activity)) {
            if (OSVersionUtils.requiresNewTaskFlag()) {
                //非activity启动时需要这个标识
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);
    }


    /**
     * Handles the back button: the click finishes the activity and the AspectJ click hook runs in
     * a finally block, so the hook still gets the join point if finish throws.
     */
    static class BackClickListener implements View.OnClickListener
    {
        private static final JoinPoint.StaticPart ON_CLICK_PART;
        final TalentVideoListActivity activity;

        static {
            Factory factory = new Factory("TalentVideoListActivity.java", BackClickListener.class);
            // Built once per class load; each click only creates a new join point from this static
            // part.
            ON_CLICK_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.homepage.view.card.activity.TalentVideoListActivity$1", "android.view.View", "v", "", "void"), 91);
        }

        BackClickListener(final TalentVideoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            try {
                final JoinPoint joinPoint = Factory.makeJP(ON_CLICK_PART, this, this, view);
                try {
                    this.activity.finish();
                }
                finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            }
            catch (Throwable throwable) {
                // Any throwable, checked or not, leaves onClick unchanged and without a throws
                // clause.
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable unchanged without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is unchecked under erasure; at the call site T is inferred as
            // RuntimeException, so the compiler asks for no declaration while the original
            // throwable is what actually propagates.
            throw (T) thrown;
        }
    }
}
