/*
 * Shows a three-column grid of nearby videos or hot live cards, and picks between two channels
 * from the current location status. refreshData turns that status into a channelType, puts the
 * channel's header card at the front of its cached list in HomePageDataMgr and starts a load
 * through VideoListDownloadWrapper. The wrapper posts messages with a MsgResultInfo to the
 * handler, which routes them to onLoadResult or onLoadError. The adapter is registered as a data
 * listener under the channel number as a string, so every change of channelType must move that
 * registration. The loadingMore and noMoreData flags are shared by refresh, paging and result
 * handling.
 */
package com.cmcm.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.util.BackgroundThread;
import com.cm.crash.Env;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NewItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.event.RefreshEvent;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.BaseDataConfig;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.adapter.VideoNearbyAdapter;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.util.LoaderMoreHelper;
import com.cmcm.util.LocationUtil;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.util.PermissionUtil;
import com.ralviria.recordlib.service.util.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Reacts to tab visibility, location permission results and RefreshEvent posts, and reports
 * impressions and swipes of the visible cards through the base class.
 */
public class VideoNearbyFra extends HomeTabBaseFragment implements View.OnClickListener {
    private TextView resultText;
    VideoNearbyAdapter adapter;
    GenderSelectDialog genderDialog;
    /**
     * Used for every request and passed to the video player; the add and remove listener calls
     * used with it are static and keyed by the channel string.
     */
    VideoListDownloadWrapper videoListWrapper=new VideoListDownloadWrapper();
    private Location location;
    /**
     * Set when a request starts and cleared only in handleMsgResult, so a result message without
     * an obj leaves paging and refresh requests blocked.
     */
    boolean loadingMore = false;
    /**
     * Set from the inverse of hasMore on a successful result and reset to false at the start of
     * each refresh.
     */
    boolean noMoreData = false;
    private SelectedMenu selectedMenu = SelectedMenu.All;
    /**
     * Last status read from LocationUtil: 0 or 1 selects channel 11, and 2 or 3 selects channel
     * 13. Card action 21 also uses it to pick a settings screen.
     */
    int locateStatus;

    @Override
    public void onClick(View v) {

    }

    SwipeRefreshLayout swipeRefresh;
    /**
     * Set by scrollAndRefresh when a refresh cannot start yet, and consumed by the next message
     * the handler receives.
     */
    private boolean pendingRefresh=false;

    RecyclerView recyclerView;
    /**
     * Starts at 0, so the first refreshData or onViewStateRestored sees a change and moves the
     * adapter's listener off key "0".
     */
    int channelType;

    /**
     * Last RecyclerView scroll state, passed to the impression and swipe reports.
     */
    int scrollState;
    GenderSelectDialog.GENDER gender = GenderSelectDialog.GENDER.ALL;
    /**
     * Drops every message once the activity is gone. While a refresh is pending, any message first
     * queues a 108, so the deferred refresh runs after the current message is handled.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isActivityAlive()) return;
            if(pendingRefresh){
                sendEmptyMessage(108);
                pendingRefresh = false;
            }
            switch (msg.what) {
                case 102:
                    onLoadError(msg);
                    return;
                case 101:
                    onLoadResult(msg);
                    return;
                case 108:
                    refreshData();
                    return;
                default:

            }
        }
    };
    /**
     * Opens the player only when the video has a non-empty source. It passes the shared
     * videoListWrapper and the current channel, then records a swipe whose card position comes
     * from the channel and cardPos.
     */
    AbsRecyclerViewAdapter.VideoAdapterListener videoAdapterListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override
        public void onVideoSelected(VideoDataInfo videoDataInfo, Bitmap bitmap, int cardPos) {
            if (!TextUtils.isEmpty(videoDataInfo.videoSource)) {
                CMVideoPlayerFragment.launch(activity, null, videoDataInfo, videoListWrapper, bitmap, channelType, null, selectedMenu.value, null, null, (byte) 3, (byte) 3);
            }
            if (null != videoDataInfo){
                byte itemType = PostALGDataUtil.resolveItemType(videoDataInfo, (byte) 0);
                dataUtil.addSwipeData("VideoNearbyFra", 19, videoDataInfo.vid, videoDataInfo.userId, PostALGDataUtil.computeCardPosition(String.valueOf(channelType), cardPos),(byte)3, PostALGDataUtil.getV(videoDataInfo)
                    , PostALGDataUtil.getC(videoDataInfo),itemType,(byte)2);
            }
        }
    };

    /**
     * Needed so onEventMainThread receives RefreshEvent; onDestroy unregisters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once; a later call returns the cached rootView with its adapter and
        // listeners still in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_video_nearby, container, false);
            resultText = (TextView) rootView.findViewById(R.id.video_nearby_on_result);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            if (swipeRefresh instanceof MySwipeRefreshLayout) {
                ((MySwipeRefreshLayout) swipeRefresh).setEnabled(true);
                ((MySwipeRefreshLayout) swipeRefresh).setRefreshEnable(true);
            }
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    refreshData();
                }
            });
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            adapter = new VideoNearbyAdapter(activity);
            adapter.pageShowListener = pageShowListener;
            adapter.cardListener = new OnCardListener() {
                @Override
                public final void onCardAction(byte action, Object object) {
                    switch (action) {
                        // On API 23 and up this asks for location permission with request code 10,
                        // which onRequestPermissionsResult handles. Below that it opens settings:
                        // general settings when locateStatus is 2, location source settings when
                        // it is 3.
                        case 21:
                            PostALGDataUtil.postFunctionActive(309);
                            if (!isActivityAlive()) {
                                return;
                            }
                            if (Build.VERSION.SDK_INT >= 23) {
                                PermissionUtil.requestPermissions(activity, PermissionUtil.locationPermissions, 10);
                            } else {
                                Env.getAppPackageName();
                                Intent intent = new Intent();
                                // The flag is added only when OSVersionUtils reports that it is
                                // needed.
                                if (OSVersionUtils.requiresNewTaskFlag()) {
                                    intent.addFlags(268435456);
                                }
                                if (locateStatus == 2) {
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                } else if (locateStatus == 3) {
                                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                }
                                startActivity(intent);
                            }
                            return;
                        // Opens at most one gender dialog; the dismiss listener clears
                        // genderDialog so a later action 31 can open another.
                        case 31:
                            if (genderDialog != null) {
                                return;
                            }
                            PostALGDataUtil.postFunctionActive(307);
                            genderDialog = new GenderSelectDialog(activity, gender);
                            genderDialog.listener = new GenderSelectDialog.GenderSelectListener() {
                                @Override
                                public final void onGenderSelected(GenderSelectDialog.GENDER gender) {
                                    switch (gender) {
                                        case ALL:
                                            PostALGDataUtil.postFunctionActive(301);
                                            break;
                                        case MALE:
                                            PostALGDataUtil.postFunctionActive(302);
                                            break;
                                        case FEMALE:
                                            PostALGDataUtil.postFunctionActive(303);
                                            break;
                                        default:
                                    }
                                    // Stores the gender and moves the adapter's listener to
                                    // channel 11 before refreshing. refreshData then works out the
                                    // channel again from location status, so with status 2 or 3 it
                                    // switches back to 13 and moves the listener again.
                                    VideoNearbyFra.this.gender = gender;
                                    VideoListDownloadWrapper.removeDataListener(String.valueOf(channelType), adapter);
                                    channelType = 11;
                                    VideoListDownloadWrapper.addDataListener(String.valueOf(channelType), adapter);
                                    // Starts a refresh only when none is running, so a spinner in
                                    // progress is left alone.
                                    if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                                        swipeRefresh.setRefreshing(true);
                                        refreshData();
                                    }
                                }
                            };
                            genderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialog) {
                                    genderDialog = null;
                                    if (adapter != null) {
                                        int itemCount = adapter.getItemCount();
                                        if (itemCount > 0) {
                                            recyclerView.findViewHolderForAdapterPosition(0);
                                        }
                                    }
                                }
                            });
                            genderDialog.show();
                            PostALGDataUtil.postFunctionActive(304);
                            return;
                        default:
                    }
                }

                @Override
                public void onCardClick(int cardPosition, CardDataBO itemData) {

                }
            };
            adapter.listener=videoAdapterListener;
            // Three columns; with no item animator, notifyDataSetChanged redraws without
            // animations.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new NewItemOffsetDecoration());
            recyclerView.setItemAnimator(null);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Requests the next page when the list nears the bottom, nothing is loading
                    // and more data exists. loadVideos sets loadingMore, so later scroll callbacks
                    // skip until the result arrives.
                    if (!loadingMore &&
                            !noMoreData &&
                            LoaderMoreHelper.isNearBottom(VideoNearbyFra.this.recyclerView)) {
                        // The adapter's lastCardPosition goes to 0 before paging, to 1 after a
                        // successful result and to 2 after a failed one.
                        adapter.lastCardPosition = 0;
                        adapter.notifyDataSetChanged();
                        loadVideos(false,HomePageDataMgr.getInstance().getConfigVersion(""+channelType),4);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    scrollState = newState;
                    // A report is scheduled with true only when scrolling stops (state 0); every
                    // other state passes false.
                    if (newState == 0) {
                        scheduleReport(true);
                    } else {
                        scheduleReport(false);
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * The adapter stays in select mode until handleMsgResult clears it. A status outside 0 to 3
     * keeps the previous channel and cards, and status 3 also starts a background location connect
     * before the channel is chosen.
     */
    public final void refreshData() {
        adapter.selectMode = true;
        int previousChannel = channelType;
        locateStatus = LocationUtil.getInstance().getLocationStatus();
        LogHelper.d("VideoNearbyFra","refreshLocationData mLocateStatus = "+locateStatus);
        if (locateStatus == 3) {
            connectLocation();
        }
        if (locateStatus == 0 || locateStatus == 1) {
            channelType = 11;
            HomePageDataMgr mgr = HomePageDataMgr.getInstance();
            String key = String.valueOf(channelType);
            // Locks the map object itself, so these edits are serialized against other code that
            // locks the same map.
            synchronized (mgr.homePageConfigs) {
                BaseDataConfig config = mgr.homePageConfigs.get(key);
                if (config == null) {
                    config = new BaseDataConfig(key);
                    mgr.homePageConfigs.put(key, config);
                }
                // make sure the channel's list starts with the header card
                ArrayList cards = (ArrayList) config.items;
                if (cards.size() > 0) {
                    // Example: [A, B] with A.index 5 becomes [header, A, B]; an empty list becomes
                    // [header]; a list already headed by 1053 is left unchanged.
                    if (((CardDataBO) cards.get(0)).index != 1053) {
                        CardDataBO header = new CardDataBO();
                        header.index = 1053;
                        cards.add(0, header);
                    }
                } else {
                    CardDataBO header = new CardDataBO();
                    header.index = 1053;
                    cards.add(header);
                }
            }
        }else if(locateStatus==2||locateStatus==3){
            channelType = 13;
            HomePageDataMgr mgr = HomePageDataMgr.getInstance();
            String key = String.valueOf(channelType);
            synchronized (mgr.homePageConfigs) {
                BaseDataConfig config = mgr.homePageConfigs.get(key);
                if (config == null) {
                    config = new BaseDataConfig(key);
                    mgr.homePageConfigs.put(key, config);
                }
                // make sure the channel's list starts with the header card
                ArrayList cards = (ArrayList) config.items;
                if (cards.size() > 0) {
                    // Same header rule as channel 11, with index 1021 as the header.
                    if (((CardDataBO) cards.get(0)).index != 1021) {
                        CardDataBO header = new CardDataBO();
                        header.index = 1021;
                        cards.add(0, header);
                    }
                } else {
                    CardDataBO header = new CardDataBO();
                    header.index = 1021;
                    cards.add(header);
                }
            }
        }
        // The listener key follows the channel, so a channel change must unregister the old key
        // before registering the new one.
        if (previousChannel != channelType) {
            VideoListDownloadWrapper.removeDataListener(String.valueOf(previousChannel), adapter);
            VideoListDownloadWrapper.addDataListener(String.valueOf(channelType), adapter);
        }
        adapter.channelId=channelType;
        adapter.headerType = locateStatus;
        adapter.notifyDataSetChanged();

        resultText.setVisibility(View.GONE);
        // Channel 13 sets loadingMore itself and calls loadHotLive. Channel 11 takes the last
        // known location and goes through loadVideos. In both cases the config version is reset to
        // 1 first, and a load already running means no new request is made.
        if (channelType==13){
            if(!loadingMore) {
                loadingMore=true;
                noMoreData=false;
                HomePageDataMgr.getInstance().setConfigVersion(""+channelType,1);
                videoListWrapper.loadHotLive(handler,true,1,dataRequestCallback);
            }
        }else {
            location = LocationUtil.getInstance().lastLocation;
            if(!loadingMore){
                noMoreData=false;
                HomePageDataMgr.getInstance().setConfigVersion(""+channelType,1);
                loadVideos(true, HomePageDataMgr.getInstance().getConfigVersion(""+channelType), 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public final void reportData(PostALGDataUtil postALGDataUtil) {
        // Swipes are tagged 19 for channel 11 and 21 for any other channel. Nothing is reported
        // before the view exists.
        if(recyclerView !=null&&adapter!=null){
            postALGDataUtil.addCardImpressions(scrollState, recyclerView, adapter.getCards(), "VideoNearbyFraLive");
            postALGDataUtil.addCardSwipes(String.valueOf(channelType), scrollState, recyclerView,
                adapter.getCards(), channelType == 11 ? 19 : 21, (byte) 0, "VideoNearbyFraLive");
        }
    }

    @Override
    public final void refresh() {
        // Only sets the page key; no data is reloaded here.
        pageKey = "VideoNearbyFra";
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // Removes the listener under the current channel key. Cached channel data is cleared only
        // when no state was saved, so a teardown that saves state keeps the lists. The handler's
        // queue is emptied so no late result touches released views.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (videoListWrapper != null) {
            VideoListDownloadWrapper.removeDataListener(String.valueOf(channelType), adapter);
        }
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        if (adapter!=null&&!hasSavedState){
            HomePageDataMgr.getInstance().clearHomeAndLiveData(String.valueOf(adapter.channelId));
            adapter.notifyDataSetChanged();
        }
        if(handler!=null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns at once while a load is running; loadingMore stays true until handleMsgResult.
     * Channel 11 sends the gender code and the stored location, and any other channel loads hot
     * live.
     */
    public final void loadVideos(boolean fromTop, int releasedPkg, int showed) {
        if(loadingMore)
            return;
        loadingMore=true;
        if (channelType==11){
            videoListWrapper.loadNearbyVideos(handler, fromTop, releasedPkg,
                    genderCode(gender), showed,location, dataRequestCallback);
        }else {
            videoListWrapper.loadHotLive(handler, fromTop, releasedPkg, dataRequestCallback);
        }
    }

    /**
     * The empty-result text appears when there are no cards, or only the 1053 header. Example:
     * [1053] shows it, but a list holding only a 1021 header hides it.
     */
    private void onLoadResult(Message msg) {
        endStartup();
        handleMsgResult(msg);
        List<CardDataBO> cards = adapter.getCards();
        if (cards == null ||
                cards.isEmpty() ||
                (cards.size() == 1 && cards.get(0).index == 1053)) {
            resultText.setVisibility(View.VISIBLE);
        } else {
            resultText.setVisibility(View.GONE);
        }
    }

    /**
     * On error the empty-result text stays hidden; the network toast comes from handleMsgResult
     * when the request was a refresh.
     */
    private void onLoadError(Message msg) {
        endStartup();
        handleMsgResult(msg);
        resultText.setVisibility(View.GONE);
    }

    /**
     * Ignores messages without an obj; otherwise it clears loadingMore, stops the spinner and
     * leaves select mode. Result code 1 updates noMoreData from hasMore; any other code marks the
     * adapter with 2.
     */
    private void handleMsgResult(Message msg) {
        if (msg != null && msg.obj != null) {
            VideoListDownloadWrapper.MsgResultInfo msgResultInfo = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
            if (msgResultInfo.data == null && msgResultInfo.refresh) {
                NetworkToastHelper.getInstance().showNetworkErrorToast();
            }
            if (msgResultInfo.resultCode==1) {
                this.noMoreData = !msgResultInfo.hasMore;
                adapter.lastCardPosition = 1;
            } else {
                adapter.lastCardPosition = 2;
                if (msgResultInfo.refresh) {
                    NetworkToastHelper.getInstance().showNetworkErrorToast();
                }
            }
            this.loadingMore = false;
            this.swipeRefresh.setRefreshing(false);
            adapter.selectMode = false;
            adapter.notifyDataSetChanged();
            // Reports are scheduled only while the fragment is visible to the user.
            if(userVisible) scheduleReport(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!isActivityAlive()) {
            return;
        }
        // Code 10 matches the request made by card action 21. On grant,
        // onTabVisibilityChanged(true) scrolls to the top and refreshes; on refusal a denial
        // dialog is shown.
        if (requestCode == 10) {
            if (!PermissionUtil.hasAnyPermissionMissing(PermissionUtil.locationPermissions)) {
                onTabVisibilityChanged(true);
            } else {
                PermissionUtil.showPermissionDeniedDialog(activity, PermissionUtil.locationPermissions, false, 291);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void onTabVisibilityChanged(boolean fromUser) {
        // Does nothing before the view exists or while a refresh is running. Only calls with
        // fromUser set scroll to the top.
        if (recyclerView == null || swipeRefresh == null || swipeRefresh.isRefreshing()) {
            return;
        }
        if (fromUser) {
            recyclerView.scrollToPosition(0);
        }
        swipeRefresh.setRefreshing(true);
        refreshData();
    }

    /**
     * When a refresh cannot start, it is deferred through pendingRefresh. It then runs only after
     * the handler receives another message.
     */
    public final void scrollAndRefresh() {
        if(recyclerView==null||swipeRefresh==null||swipeRefresh.isRefreshing()){
            pendingRefresh=true;
            return;
        }
        recyclerView.scrollToPosition(0);
        swipeRefresh.setRefreshing(true);
        refreshData();
    }

    /**
     * Turns the dialog's gender into the SelectedMenu value the nearby request expects; null and
     * unknown values give All.
     */
    private static int genderCode(GenderSelectDialog.GENDER g) {
        if (g == null) return SelectedMenu.All.value;
        switch (g) {
            case ALL:
                return SelectedMenu.All.value;
            case MALE:
                return SelectedMenu.Male.value;
            case FEMALE:
                return SelectedMenu.Female.value;
            default:
                return SelectedMenu.All.value;
        }
    }

    /**
     * Runs the connect on BackgroundThread, off the caller's thread.
     */
    private void connectLocation() {
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                LocationUtil.getInstance().connect();
            }
        });
    }

    /**
     * Called on the main thread by EventBus; it acts like a user reselecting the tab, but only
     * while the activity is alive.
     */
    public void onEventMainThread(RefreshEvent refreshEvent) {
        if (refreshEvent != null) {
            if(isActivityAlive())
                onTabVisibilityChanged(true);
        }
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return VideoNearbyFra.this.adapter;
    }

    @Override
    public final void refreshAdapterData() {
        if (adapter != null) {
            adapter.lastCardPosition = 1;
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        int previousChannel = channelType;
        locateStatus = LocationUtil.getInstance().getLocationStatus();
        if (locateStatus == 3) {
            connectLocation();
        }
        if (locateStatus == 0 || locateStatus == 1) {
            channelType = 11;
        }else if(locateStatus==2||locateStatus==3){
            channelType = 13;
        }
        if (adapter != null && previousChannel != channelType) {
            VideoListDownloadWrapper.removeDataListener(String.valueOf(previousChannel), adapter);
            VideoListDownloadWrapper.addDataListener(String.valueOf(channelType), adapter);
        }
        if (adapter!=null) adapter.channelId=channelType;
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return this.swipeRefresh;
    }

    @Override
    public final void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (msg.what == 101) {
            onLoadResult(msg);
        } else if (msg.what == 102) {
            onLoadError(msg);
        }
    }

    /**
     * beginStartup here pairs with the endStartup in onLoadResult and onLoadError, which bounds
     * the startup measured under getStartupName.
     */
    @Override
    public final void loadData() {
        // Posted to the view's queue so the spinner and refresh run once the view is attached. The
        // listener is added before refreshData, which moves it if it picks a different channel.
        this.swipeRefresh.post(new Runnable() {
            @Override
            public final void run() {
                beginStartup();
                VideoNearbyFra.this.swipeRefresh.setRefreshing(true);
                if (videoListWrapper != null && adapter != null) {
                    VideoListDownloadWrapper.addDataListener(String.valueOf(channelType), adapter);
                }
                VideoNearbyFra.this.refreshData();
            }
        });
    }

    @Override
    public final boolean shouldDelayStartup() {
        return true;
    }

    @Override
    public final String getStartupName() {
        return "home_nearby";
    }
}
