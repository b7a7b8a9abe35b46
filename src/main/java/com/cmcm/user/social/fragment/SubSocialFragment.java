/*
 * Shows one social video list as a two-column grid, with pull-to-refresh and a channel banner.
 * Loading goes through loadSocialData, reached from pull-to-refresh or from loadData. It sends a
 * SocialInfoMessage whose callback receives handler11, plus a banner query handled by
 * SubSocialBannerCallback. The loading and bannerLoading flags stop either request from being sent
 * again while one is pending. updateContent clears loading, stops the spinner and redraws the
 * adapter, which is registered with VideoListDownloadWrapper under "71". Video clicks launch the
 * player and record swipe data, and the scroll listener and reportData drive impression reporting.
 */
package com.cmcm.user.social.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.http.HttpManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.IDataRequestCallback;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadCallback;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.fra.HomeTabChildBaseFragment;
import com.cmcm.user.message.QueryChannelBannerMessage;
import com.cmcm.user.social.adapter.SubSocialFragmentAdapter;
import com.cmcm.user.social.listener.PKVideoClickListener;
import com.cmcm.user.social.msg.SocialInfoMessage;

public class SubSocialFragment extends HomeTabChildBaseFragment {

    private RecyclerView recyclerView;
    private Activity activity;

    /**
     * Package-visible so that the refresh runnable can start the spinner and the banner callback
     * can redraw the list.
     */
    SwipeRefreshLayout refreshLayout;
    SubSocialFragmentAdapter adapter;

    /**
     * loading is cleared in updateContent and bannerLoading in the banner callback; while either
     * is set, loadSocialData skips that request.
     */
    boolean loading = false;
    boolean bannerLoading = false;

    /**
     * The same wrapper goes to the list request callback and to the video player on every click.
     */
    VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view and its listeners are built once; later calls return the same rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_sub_social, container, false);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            // Refresh is switched on explicitly only when the layout is a MySwipeRefreshLayout.
            if(refreshLayout instanceof MySwipeRefreshLayout) {
                ((MySwipeRefreshLayout)refreshLayout).setRefreshEnable(true);
                refreshLayout.setEnabled(true);
            }

            refreshLayout.setOnRefreshListener(new SubSocialRefreshListener(this));

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

            // Items are spaced by 1dp converted to pixels and laid out two per row. The item
            // animator is removed so that notifyDataSetChanged redraws without change animations.
            recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dpToPx(1.0F)));
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            recyclerView.setItemAnimator(null);

            adapter = new SubSocialFragmentAdapter(activity);
            adapter.pageShowListener = pageShowListener;
            adapter.listener = videoListener;
            adapter.videoClickListener = pkClickListener;
            recyclerView.setAdapter(adapter);

            // onDestroy removes this listener with the same "71" key and adapter.
            VideoListDownloadWrapper.addDataListener("71", adapter);

            recyclerView.addOnScrollListener(new SubSocialScrollListener(this));
        }

        return rootView;
    }

    /**
     * A no-argument Handler runs on the looper of the thread that creates the fragment. Messages
     * that arrive after the activity is gone are dropped, and only what 101 refreshes the content.
     */
    Handler handler11 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!isActivityAlive()) {
                return;
            }

            if (msg.what == 101) {
                updateContent();
            }
        }
    };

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
            VideoListDownloadWrapper.removeDataListener("71", adapter);
        }
        if (adapter != null) {
            // Cached "71" data is cleared from HomePageDataMgr only when hasSavedState is false;
            // with saved state the data is kept.
            if (!hasSavedState) {
                HomePageDataMgr.getInstance().clearHomeAndLiveData("71");
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Runs after a list load, from handler11 or handleMessage2. It clears loading so that the next
     * refresh can send, stops the spinner, sets the adapter to cardMode 1 and redraws. If the page
     * is visible to the user, it also schedules an impression report.
     */
    private void updateContent() {
        loading = false;

        refreshLayout.setRefreshing(false);

        adapter.cardMode = 1;
        adapter.notifyDataSetChanged();

        if (userVisible) {
            scheduleReport(true);
        }
    }

    @Override
    public final void reportData(PostALGDataUtil postALGDataUtil) {
        // Nothing is reported before the view and adapter exist. Impressions and swipes are both
        // computed from the current scroll state, the RecyclerView and the adapter's static card
        // list.
        if (recyclerView != null && adapter != null) {
            postALGDataUtil.addCardImpressions(recyclerView.getScrollState(),
                    recyclerView,
                    SubSocialFragmentAdapter.getCardDataList(),
                    "SubSocialFragment");
            HomePageDataMgr.DataType type = HomePageDataMgr.DataType.HOME_PAGE;
            postALGDataUtil.addCardSwipes("71",
                    recyclerView.getScrollState(),
                    recyclerView,
                    SubSocialFragmentAdapter.getCardDataList(), 0,
                    (byte) 0,
                    "SubSocialFragment");
        }
    }

    @Override
    public final void refresh() {
        // Only sets the page key; no data is reloaded here.
        this.pageKey = "SubSocialFragment";
    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override
    public final void refreshAdapterData() {
        if (adapter != null) {
            adapter.cardMode = 1;
        }
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Every message routed here updates the content, whatever its what value.
     */
    @Override
    public final void handleMessage2(Message msg) {
        super.handleMessage2(msg);

        updateContent();
    }

    /**
     * Videos without a source are ignored. Otherwise the player opens with the shared download
     * wrapper and position -1, and a swipe record is added using 100 both as the code and as the
     * two byte arguments to launch.
     */
    private AbsRecyclerViewAdapter.VideoAdapterListener videoListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override
        public void onVideoSelected(VideoDataInfo videoInfo, Bitmap bitmap, int videoPos) {
            if (videoInfo == null || TextUtils.isEmpty(videoInfo.videoSource)) {
                return;
            }
            CMVideoPlayerFragment.launch(activity, null,
                    videoInfo,
                    downloadWrapper,
                    bitmap,
                    71, null,
                    -1, null, null,
                    (byte) 100,
                    (byte) 100);

            byte itemType = PostALGDataUtil.resolveItemType(videoInfo, (byte) 0);

            dataUtil.addSwipeData("SubSocialFragment",
                    100,
                    videoInfo.vid,
                    videoInfo.userId,
                    (short) videoInfo.rankScore,
                    (byte) 2,
                    PostALGDataUtil.getV(videoInfo),
                    PostALGDataUtil.getC(videoInfo),
                    itemType,
                    (byte) 2);
        }
    };

    /**
     * Unlike videoListener, this passes the clicked videoPos to the player, uses 103 in place of
     * 100, and does not check videoSource.
     */
    PKVideoClickListener pkClickListener = new PKVideoClickListener() {
        @Override
        public void onPKVideoClick(VideoDataInfo videoInfo, Bitmap bitmap, int videoPos) {
            if (videoInfo != null) {
                CMVideoPlayerFragment.launch(activity, null,
                        videoInfo,
                        downloadWrapper,
                        bitmap,
                        71, null,
                        videoPos, null, null,
                        (byte) 103,
                        (byte) 103);

                byte itemType = PostALGDataUtil.resolveItemType(videoInfo, (byte) 0);

                dataUtil.addSwipeData("SubSocialFragment",
                        103,
                        videoInfo.vid,
                        videoInfo.userId,
                        (short) videoInfo.rankScore,
                        (byte) 2,
                        PostALGDataUtil.getV(videoInfo),
                        PostALGDataUtil.getC(videoInfo),
                        itemType,
                        (byte) 2);
            }
        }
    };

    @Override
    public final void loadData() {
        // onCreateView must have run first, because refreshLayout is used directly. Posting runs
        // the spinner start and the request later on the UI thread instead of inside this call.
        refreshLayout.post(new SubSocialRefreshRunnable(this));
    }

    // Requests the social list and the channel banner unless a request is already running.
    static void loadSocialData(SubSocialFragment fragment) {
        // loading is set before sending, so a second refresh during the request sends nothing; for
        // example, two quick pulls produce one SocialInfoMessage.
        if (!fragment.loading && !fragment.loading) {
            fragment.loading = true;

            VideoListDownloadWrapper downloadWrapper = fragment.downloadWrapper;
            Handler handler = fragment.handler11;
            IDataRequestCallback callback = fragment.dataRequestCallback;

            SocialInfoMessage msg = new SocialInfoMessage(
                    new VideoListDownloadCallback(downloadWrapper, handler, callback));
            HttpManager.getInstance().send(msg);
        }
        // The banner has its own flag, so a refresh while only the banner is pending still sends
        // the list request.
        if (!fragment.bannerLoading) {
            fragment.bannerLoading = true;
            QueryChannelBannerMessage message = new QueryChannelBannerMessage(11, new SubSocialBannerCallback(fragment));
            HttpManager.getInstance().send(message);
        }
    }
}
