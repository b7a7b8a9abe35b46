/*
 * Shows a two-column grid of videos for the country passed in the launching intent, with
 * pull-to-refresh, paging when scrolling reaches the last item, and a gender filter. Every request
 * goes through loadVideos to the download wrapper, whose results arrive as what == 1 messages on
 * messageHandler2. The handler updates the adapter's footer style, clears the shared loading flag,
 * shows or hides the empty-state layout and replays a gender change made during the request. The
 * adapter is registered as a listener for data type "16" in onCreate and removed in onDestroy.
 * When pageFrom is 1, list views, video opens and visible time are also reported.
 */
package com.cmcm.user.global.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.util.NetworkUtil;
import com.cm.crash.ServiceConfigManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NearbyItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.fragment.PostALGBaseActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.VideoSelectGenderCard;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.dialog.WatchAlertDialog;
import com.cmcm.user.global.adapter.VideoGlobalAdapter;
import com.cmcm.user.global.presenter.bo.CountryBo;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

/**
 * 全球榜视频
 */

public class GlobalVideoListActivity extends PostALGBaseActivity {
    private ImageView backButton;
    private TextView titleView;
    /**
     * styleType is set to 0 before a page request, 1 after a successful result, and 2 after a
     * failed result or when there is no network at creation.
     */
    VideoGlobalAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Created only after the country check in onCreate, so it stays null when the activity
     * finishes early; onDestroy relies on that.
     */
    private VideoListDownloadWrapper downloadWrapper;
    private CountryBo country;
    private RecyclerView recyclerView;
    private LinearLayout noLiveLayout;
    /**
     * Created at the end of onCreate from the stored selection; its value is "-1", "0" or "1", and
     * genderCode maps it to the request code.
     */
    VideoSelectGenderCard.SlectData slectData;
    /**
     * Last scroll state seen by the scroll listener, passed to impression and swipe reporting in
     * onDataReady.
     */
    int scrollState;
    /**
     * Number of live instances. It goes up in onCreate before the country check and down in every
     * onDestroy, so the two stay balanced even when the activity finishes at once.
     */
    private static int sSelfCount;

    /**
     * Allows one request in flight: loadVideos returns early while it is set, and each what == 1
     * result clears it.
     */
    private boolean loading = false;
    /**
     * Set when the gender changes while a request is running, so the handler starts a fresh
     * refresh once that result lands.
     */
    private boolean genderPending = false;
    /**
     * Derived from the last successful result's hasMore flag, and cleared by onReplay2; while
     * true, reaching the bottom requests nothing.
     */
    boolean reachedEnd = false;
    private long visibleStartTime = System.currentTimeMillis();

    private Handler messageHandler2 = new Handler() {
        @Override
        public final void handleMessage(Message msg2) {
            super.handleMessage(msg2);
            if (msg2.what == 1) {
                if (msg2 == null || msg2.obj == null) {
                    return;
                }
                VideoListDownloadWrapper.MsgResultInfo result = (VideoListDownloadWrapper.MsgResultInfo) msg2.obj;
                if (result.data == null) {
                    loading = false;
                }
                // On success, hasMore false sets reachedEnd true, so reaching the bottom stops
                // requesting further pages.
                if (result.resultCode == 1) {
                    reachedEnd = !result.hasMore;
                    adapter.styleType = 1;
                    adapter.notifyDataSetChanged();
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    // The same call the scroll listener makes when scrolling goes idle, run here
                    // because the list contents have changed.
                    scheduleDataPost(true);
                } else {
                    adapter.styleType = 2;
                    adapter.notifyDataSetChanged();
                    // The network-error toast appears only for a failed refresh; a failed page
                    // load only switches the footer style.
                    if (result.refresh) {
                        showToastRes(R.string.tips_network_error);
                    }
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }
                // Runs after both success and failure, so the empty layout always reflects the
                // adapter's current item count.
                if (adapter.getItemCount() == 0) {
                    noLiveLayout.setVisibility(View.VISIBLE);
                } else {
                    noLiveLayout.setVisibility(View.GONE);
                }
                // loading was cleared above, so onReplay2's call to loadVideos is not blocked and
                // the new gender takes effect now.
                if (genderPending) {
                    genderPending = false;
                    refreshLayout.setRefreshing(true);
                    onReplay2();
                }
            }
        }
    };
    /**
     * Cleared once the user confirms the dialog, so later selections in this instance play without
     * asking again.
     */
    private boolean shouldShowAlert = true;


    AbsRecyclerViewAdapter.VideoAdapterListener adapterListener = new AbsRecyclerViewAdapter.VideoAdapterListener
            () {
        @Override
        public final void onVideoSelected(VideoDataInfo videoDataInfo, Bitmap bitmap, int position) {
            // When NetworkUtil reports type 0 and the alert is still enabled, playback waits for
            // confirmation in a WatchAlertDialog. Otherwise it starts at once.
            if (shouldShowAlert && NetworkUtil.getNetworkType(BloodEyeApplication.getInstance()) == 0) {
                final WatchAlertDialog dialog = new WatchAlertDialog(GlobalVideoListActivity.this);
                dialog.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel or close only dismisses; any other click plays the video and
                        // turns the alert off.
                        if (v.getId() == R.id.txt_cancel || v.getId() == R.id.img_close) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            shouldShowAlert = false;
                            // The player is launched only for a non-empty videoSource; the gender
                            // code goes as an Integer, e.g. value "0" becomes "3" and then 3.
                            if (!TextUtils.isEmpty(videoDataInfo.videoSource)) {
                                CMVideoPlayerFragment.launch(GlobalVideoListActivity.this, null,
                                        videoDataInfo,
                                        downloadWrapper, bitmap, 0, null, Integer.valueOf
                                                (genderCode(slectData.value)), country.code, null, (byte) 0, (byte) 0);
                            }
                            if (pageFrom == 1) {
                                //全球榜跳转到详情页上报
                                if (country != null && !TextUtils.isEmpty(country.name) && !TextUtils
                                        .isEmpty(videoDataInfo.vid) && !TextUtils.isEmpty
                                        (videoDataInfo.userId)) {
                                    SearchDataReporter.reportSearchSource(
                                            2, country.name,
                                            videoDataInfo.vid, videoDataInfo.userId);
                                }
                            }
                        }
                    }
                };
                dialog.show();
            } else {
                if (!TextUtils.isEmpty(videoDataInfo.videoSource)) {
                    CMVideoPlayerFragment.launch(GlobalVideoListActivity.this, null, videoDataInfo,
                            downloadWrapper, bitmap, 0, null, Integer.valueOf(genderCode
                                    (slectData.value)), country.code, null, (byte) 0, (byte) 0);
                }
                if (pageFrom == 1) {
                    //全球榜跳转到详情页上报
                    if (country != null && !TextUtils.isEmpty(country.name) && !TextUtils.isEmpty
                            (videoDataInfo.vid) && !TextUtils.isEmpty(videoDataInfo.userId)) {
                        SearchDataReporter.reportSearchSource(
                                2, country.name,
                                videoDataInfo.vid, videoDataInfo.userId);
                    }
                }
            }
            // Runs right after dialog.show() returns, so the swipe is recorded at selection time
            // even if the user later cancels the dialog.
            if (videoDataInfo != null) {
                byte videoVType = PostALGDataUtil.resolveItemType(videoDataInfo, (byte) 0);
                // The card position is computed for data type "16" from the adapter position
                // handed to the listener.
                dataUtil.addSwipeData("GlobalVideoListActivity", 10, videoDataInfo.vid, videoDataInfo.userId,
                        PostALGDataUtil.computeCardPosition("16", position), (byte) 2,
                        PostALGDataUtil.getV(videoDataInfo),
                        PostALGDataUtil.getC(videoDataInfo), videoVType, (byte) 2);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sSelfCount++;
        setContentView(R.layout.activity_global_video_list);
        loadPageFrom();
        // Without a country there is nothing to load, so the activity finishes before any view or
        // the download wrapper is set up.
        country = getIntent().getParcelableExtra("country");
        if (country == null) {
            finish();
            return;
        }

        downloadWrapper = new VideoListDownloadWrapperImpl();

        backButton = (ImageView) findViewById(R.id.global_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.global_title);
        titleView.setText(country.name);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Refresh is enabled explicitly only when the layout is the custom MySwipeRefreshLayout
        // subclass.
        if (refreshLayout instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
            refreshLayout.setEnabled(true);
        }
        // A pull starts a full reload through onReplay2, the same path as the first load and
        // gender changes.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                onReplay2();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.user_home_recycler_view2);
        adapter = new VideoGlobalAdapter(this);
        // Each gender case sets the value and label, then defers the reload if a request is
        // running; otherwise it reloads only if the spinner is not already showing. E.g. action 29
        // gives value "0", a female label and request code "3".
        adapter.cardListener = new OnCardListener() {
            @Override
            public final void onCardAction(byte actionId, Object object) {
                // gender filter: 28 = all, 29 = female, 30 = male
                switch (actionId) {
                    case 28: {
                        slectData.value = "-1";
                        slectData.label = genderLabel(slectData.value);
                        if (loading) {
                            genderPending = true;
                        } else if (!refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(true);
                            onReplay2();
                        }
                    }
                    break;
                    case 29: {
                        slectData.value = "0";
                        slectData.label = genderLabel(slectData.value);
                        if (loading) {
                            genderPending = true;
                        } else if (!refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(true);
                            onReplay2();
                        }
                    }
                    break;
                    case 30: {
                        slectData.value = "1";
                        slectData.label = genderLabel(slectData.value);
                        if (loading) {
                            genderPending = true;
                        } else if (!refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(true);
                            onReplay2();
                        }
                    }
                    break;
                    default:

                        break;
                }
            }

            @Override
            public final void onCardClick(int type, CardDataBO cardDataBO) {

            }
        };
        adapter.listener = adapterListener;
        // "16" is the data type of the global list
        VideoListDownloadWrapper.addDataListener("16", adapter);
        // GridLayoutManager extends LinearLayoutManager, so the cast in the scroll listener holds.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new NearbyItemOffsetDecoration());
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // The first load is posted rather than run inline, so it runs after onCreate returns, once
        // slectData below has been created; genderCode(slectData.value) would otherwise see a
        // null slectData.
        refreshLayout.post(new Runnable() {
            @Override
            public final void run() {
                refreshLayout.setRefreshing(true);
                onReplay2();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 20 items, when scrolling stops and the last visible position
                    // is 19 with reachedEnd false, a next page is requested with refresh false.
                    // The request is dropped if loading is still set.
                    if (((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findLastVisibleItemPosition() == recyclerView.getLayoutManager()
                            .getItemCount() - 1 && !reachedEnd) {
                        adapter.styleType = 0;
                        adapter.notifyDataSetChanged();
                        loadVideos(false, HomePageDataMgr.getInstance().getConfigVersion("16"));
                    }
                    scheduleDataPost(true);
                } else {
                    // While the list is moving, false is passed; the true call happens once
                    // scrolling settles.
                    scheduleDataPost(false);
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        noLiveLayout = (LinearLayout) findViewById(R.id.global_no_live_layout);

        // The field is still null on creation, so the selection always starts from the value
        // stored in ServiceConfigManager.
        if (slectData == null) {
            slectData = new VideoSelectGenderCard.SlectData();
            slectData.title = getString(R.string.tip_new_title_str);
            slectData.value = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                    .getVideoNewSelect();
            slectData.label = genderLabel(slectData.value);
        }
        // Without a network the footer starts in the failure style before the first result
        // arrives.
        if (!ensureNetwork()) {
            adapter.styleType = 2;
        }

        if (pageFrom == 1) {
            //全球榜列表页面展示上报
            if (!TextUtils.isEmpty(country.name)) {
                SearchDataReporter.reportSearchSource(1, country
                        .name, "", "");
            }
        }
    }

    /**
     * Comparing from the literal side keeps a null gender safe; any value other than "1" or "0",
     * including "-1", gets the "all" label.
     */
    private static String genderLabel(String gender) {
        if ("1".equals(gender)) {
            return BloodEyeApplication.getInstance().getString(R.string.nearby_selected_ll_male_str);
        }
        if ("0".equals(gender)) {
            return BloodEyeApplication.getInstance().getString(R.string
                    .nearby_selected_ll_female_str);
        }
        return BloodEyeApplication.getInstance().getString(R.string.nearby_selected_ll_all_str);
    }

    /**
     * Maps the selection to the request code: "1" gives "2", "0" gives "3", and anything else,
     * such as "-1", gives "1".
     */
    private static String genderCode(String gender) {
        if ("1".equals(gender)) {
            return "2";
        }
        if ("0".equals(gender)) {
            return "3";
        }
        return "1";
    }

    /**
     * Sends one page request whose result comes back to messageHandler2; a null selection falls
     * back to code "1", the same as genderCode for an unknown value.
     */
    public final void loadVideos(boolean refresh, int generation) {
        if (loading) {
            return;
        }
        loading = true;
        if (slectData != null) {
            downloadWrapper.onPageEvent(messageHandler2, refresh, generation, country.code,
                    genderCode(slectData.value), pageFrom);
        } else {
            downloadWrapper.onPageEvent(messageHandler2, refresh, generation, country.code, "1",
                    pageFrom);
        }
    }

    /**
     * Resets paging, then sets the "16" config version to 1 before the refresh request. Later page
     * requests read whatever version HomePageDataMgr holds at that time.
     */
    final void onReplay2() {
        reachedEnd = false;
        HomePageDataMgr.getInstance().setConfigVersion("16", 1);
        loadVideos(true, HomePageDataMgr.getInstance().getConfigVersion("16"));
    }

    /**
     * Does nothing without a context or country; NEW_TASK is added only when the context is not an
     * Activity and OSVersionUtils requires it.
     */
    public static void start(Context context, CountryBo country) {
        if (context == null || country == null) {
            return;
        }
        Intent intent = new Intent(context, GlobalVideoListActivity.class);
        intent.putExtra("country", country);
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The intent is built with page-from value 1 whatever the argument is; the argument itself
     * travels as the "lm_view_start_page" extra.
     */
    public static void startAtPage(Context context, CountryBo countryBo, byte pageFrom) {
        if (context == null || countryBo == null) {
            return;
        }
        Intent intent = createIntentWithPageFrom(context,
                GlobalVideoListActivity.class, (byte) 1);
        intent.putExtra("country", countryBo);
        intent.putExtra("lm_view_start_page", pageFrom);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageFrom == 1) {
            // Restarts the visibility timer each time the page comes back, so onStop reports only
            // the latest visible stretch.
            visibleStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pageFrom == 1) {
            // Only a positive interval is reported, under code 9.
            long interval = System.currentTimeMillis() - visibleStartTime;
            if (interval > 0) {
                SearchDataReporter.reportSearchTime(9,
                        interval);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sSelfCount--;
        // A null wrapper means onCreate finished early and never registered the adapter, so there
        // is nothing to remove.
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("16",
                    adapter);
            if (VideoListDownloadWrapper.getDataListeners("16") ==
                    null) {
                new StringBuilder("GlobalVideoListActivity :: onDestroy() params:  hashcode = ").append(hashCode()).append(" sSelfCount = ").append(sSelfCount);
                // Shared "16" config is removed only when no listeners remain for that type and
                // this was the last live instance.
                if (adapter != null && sSelfCount == 0) {
                    adapter.dataMgr.removeConfig("16");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onDataReady(PostALGDataUtil postALGDataUtil) {
        if (recyclerView != null && adapter != null) {
            // Impressions and swipes are taken from the adapter's static card list and the last
            // scroll state seen.
            postALGDataUtil.addCardImpressions(scrollState, recyclerView, VideoGlobalAdapter.getCards(),
                    "GlobalVideoListActivity");
            postALGDataUtil.addCardSwipes("16", scrollState,
                    recyclerView,
                    VideoGlobalAdapter.getCards(), 10, (byte) 0, "GlobalVideoListActivity");
        }
    }

    @Override
    public final void onClose() {
        // Sets the page name used when the base activity reports on close.
        pageName = "GlobalVideoListActivity";
    }
}
