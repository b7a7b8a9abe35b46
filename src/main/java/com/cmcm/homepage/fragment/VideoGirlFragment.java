/*
 * Shows a two-column grid of videos for channel 108 and keeps it filled through paged requests.
 * Pull-to-refresh, tab visibility changes and loadData all call updateContent, which asks for a
 * fresh first page and, unless one is already pending, a channel banner query. Scrolling near the
 * bottom asks for the next page. The adapter is registered as the download wrapper's data listener
 * for this channel, so the data goes to it directly. messageHandler only receives the code-101
 * completion signal, which ends loading, updates the adapter state and empty view, and schedules
 * impression reports. The loading, hasMore and bannerRequesting flags keep duplicate requests out.
 */
package com.cmcm.homepage.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.util.LoaderMoreHelper;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.adapter.GenderVideoListAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.NetworkToastHelper;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.user.message.QueryChannelBannerMessage;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.torrovex.tasksystem.banner.BannerData;

public class VideoGirlFragment extends HomeTabBaseFragment {

    RecyclerView recyclerView;

    SwipeRefreshLayout refreshLayout;

    GenderVideoListAdapter adapter;

    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
    /**
     * Last scroll state seen by the scroll listener; reportData passes it on with each impression
     * and swipe report.
     */
    int scrollState;
    /**
     * Copied from the last successful result; once false, near-bottom scrolling stops asking for
     * more pages. A failed result leaves it unchanged.
     */
    boolean hasMore = true;
    /**
     * Used as a string key for the wrapper's listener registry and for the config version, and as
     * a string for the banner card.
     */
    int channelId = 108;
    /**
     * Set by requestData and cleared only when message 101 arrives, so while one request is
     * pending every other request is dropped.
     */
    boolean loading = false;
    private TextView newResultView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its wiring are built once and then reused, so the adapter and scroll
        // listener survive view recreation without being registered twice.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fra_video_girl, container, false);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            if (refreshLayout instanceof MySwipeRefreshLayout) {
                ((MySwipeRefreshLayout)refreshLayout).setEnabled(true);
                ((MySwipeRefreshLayout)refreshLayout).setRefreshEnable(true);
            }
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override public void onRefresh() {
                    updateContent();
                }
            });
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            adapter = new GenderVideoListAdapter(activity, channelId);
            adapter.pageShowListener = pageShowListener;
            adapter.listener = adapterListener;
            // Registers the adapter to receive this channel's video data; onDestroy removes it
            // under the same key.
            VideoListDownloadWrapper.addDataListener(channelId + "", adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(activity,2));
            recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dpToPx(1.0f)));
            // Turns off item animations, since the list is rebuilt with notifyDataSetChanged on
            // every load result.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // scheduleReport is passed true only when scrolling has stopped, and false for
                    // dragging or settling.
                    scrollState = newState;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scheduleReport(true);
                    } else {
                        scheduleReport(false);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // onScrolled fires many times per gesture; the loading check makes only the
                    // first call near the bottom start a request. cardIndex is set to 0 while the
                    // page loads, then to 1 on success or 2 on failure in the handler.
                    if(!loading && hasMore && LoaderMoreHelper.isNearBottom(VideoGirlFragment.this.recyclerView)) {
                        adapter.cardIndex = 0;
                        adapter.notifyDataSetChanged();
                        requestData(false);
                    }
                }
            });
            newResultView = (TextView) rootView.findViewById(R.id.video_new_on_result);
        }
        return rootView;
    }

    AbsRecyclerViewAdapter.VideoAdapterListener adapterListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override public void onVideoSelected(VideoDataInfo info, Bitmap bitmap, int real_pos) {
            // The player gets this fragment's own download wrapper and channel id, and the swipe
            // record below is added only when info is non-null.
            CMVideoPlayerFragment.launch(activity, null, info,
                    downloadWrapper, bitmap, channelId, null, -1, null, null, (byte) 108, (byte) 108);
            if (info != null) {
                byte sourceType = PostALGDataUtil.resolveItemType(info, (byte) 0);
                dataUtil.addSwipeData("VideoGirlFragment", 108,
                    info.vid, info.userId, PostALGDataUtil.computeCardPosition(channelId+"", real_pos), (byte) 2,
                    PostALGDataUtil.getV(info), PostALGDataUtil.getC(info), sourceType, (byte) 2);
            }
        }
    };

    /**
     * 请求数据
     */
    final void requestData(boolean refresh) {
        // Drops the call while a request is in flight, which also covers updateContent's call
        // during paging.
        if (loading) {
            return;
        }
        loading = true;
        // A refresh resets the channel's config version to 1 before reading it, so refresh
        // requests send 1 while paging sends whatever version is stored.
        if (refresh) {
            HomePageDataMgr.getInstance().setConfigVersion(channelId+"", 1);
        }
        int configVersion = HomePageDataMgr.getInstance().getConfigVersion(channelId+"");
        downloadWrapper.loadGirlVideos(messageHandler, refresh, configVersion, 0, channelId + "");
    }

    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is gone are ignored, so no views are
            // touched.
            if (!isActivityAlive()) {
                return;
            }

            if(msg.what == 101) {
                dismissLoadingDialog();
                // The loading flag and spinner are cleared before the result is read, so a message
                // with no result object still ends the pending state.
                loading = false;
                refreshLayout.setRefreshing(false);
                if (msg != null && msg.obj != null) {
                    VideoListDownloadWrapper.MsgResultInfo msgResultInfo = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                    // Result code 1 is success. On failure hasMore is left as it was, and the
                    // network toast appears only when the failed request was a refresh.
                    if (msgResultInfo.resultCode == 1) {
                        adapter.cardIndex = 1;
                        hasMore = msgResultInfo.hasMore;
                        adapter.notifyDataSetChanged();
                        scheduleReport(true);
                    } else {
                        if (msgResultInfo.refresh) {
                            NetworkToastHelper.getInstance().showNetworkErrorToast();
                        }
                        adapter.cardIndex = 2;
                        adapter.notifyDataSetChanged();
                    }
                    // The empty-result view is shown when the adapter has no items, or when it has
                    // exactly one item and the first card's index is 1020. For example, a list
                    // that holds only that card counts as empty.
                    if (adapter.getItemCount() == 0 || (adapter.getItemCount() == 1 && adapter.getCardData().size() > 0 && ((CardDataBO) adapter.getCardData().get(0)).index == 1020)) {
                        newResultView.setVisibility(View.VISIBLE);
                    } else {
                        newResultView.setVisibility(View.GONE);
                    }

                    if (userVisible) {
                        scheduleReport(true);
                    }
                }
            }
        }
    };

    /**
     * True while a banner query is outstanding; updateContent skips sending a second one until the
     * callback clears it.
     */
    boolean bannerRequesting = false;

    @Override
    public void onStart() {
        super.onStart();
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
        if(downloadWrapper != null) {
            // When no listener is left for the channel and no state was saved, the adapter reloads
            // its data and redraws.
            VideoListDownloadWrapper.removeDataListener(channelId + "", adapter);
            if (VideoListDownloadWrapper.getDataListeners(channelId + "") == null && null != adapter && !hasSavedState) {
                adapter.refreshData();
                adapter.notifyDataSetChanged();
            }

        }
        if(messageHandler != null) {
            // Drops queued load results, so the handler cannot reach views after destroy.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    public final String getChannelKey() {
        return "home_girl";
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void reportData(PostALGDataUtil dataUtil) {
        // reportData does nothing until onCreateView has built the list and adapter.
        if (recyclerView != null && adapter != null) {
            dataUtil.addCardImpressions(scrollState, recyclerView, adapter.getCardData(), "VideoGirlFragment");
            dataUtil.addCardSwipes(channelId + "", scrollState, recyclerView, adapter.getCardData(), 108, (byte) 0, "VideoGirlFragment");
        }
    }

    @Override public final void refresh() {
        // Only sets the page key used for reports; it does not reload content.
        pageKey = "VideoGirlFragment";
    }

    @Override public final void onTabVisibilityChanged(boolean visible) {
        // Does nothing before the view exists or while a refresh is already showing. Becoming
        // visible also scrolls to the top, but both directions start a refresh.
        if (recyclerView == null || refreshLayout == null || refreshLayout.isRefreshing()) {
            return;
        }
        if (visible) {
            recyclerView.scrollToPosition(0);
        }
        refreshLayout.setRefreshing(true);
        updateContent();
    }

    @Override public final RecyclerView.Adapter flushReport() {
        return adapter;
    }

    @Override public final void refreshAdapterData() {
        if (adapter != null) {
            // Only sets the adapter's state; nothing here calls notifyDataSetChanged.
            adapter.cardIndex = 1;
        }
    }

    final void updateContent() {
        // The page request always goes first, even when the banner query is skipped because one is
        // pending.
        requestData(true);
        if (bannerRequesting) {
            return;
        }
        bannerRequesting = true;
        HttpManager.send(new QueryChannelBannerMessage(6, new AsyncActionCallback(){
            @Override public void onResult(final int resultCode, final Object result) {
                // The flag is cleared on the callback's thread; the result itself is applied on
                // the main thread through mainHandler.
                bannerRequesting = false;
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        if (!isActivityAlive()) {
                            return;
                        }
                        // A non-empty banner list replaces the channel's banner card and an empty
                        // one removes it. A failed or non-banner result leaves the current card
                        // alone and reports nothing.
                        if (resultCode == 1 && result != null && result instanceof BannerData) {
                            BannerData data = (BannerData) result;
                            if (null != data.data && !data.data.isEmpty()) {
                                HomePageDataMgr.getInstance().setBannerCard(String.valueOf(channelId), data);
                            } else {
                                HomePageDataMgr.getInstance().removeBannerCard(String.valueOf(channelId));
                            }

                            adapter.notifyDataSetChanged();
                            RecyclerViewBanner.reportBannerEvent(6, 1, "");
                        }
                    }
                });
            }
        }));
    }

    @Override public final void loadData() {
        // Posted to the refresh layout's queue, so the loading dialog, spinner and request run
        // after the current UI work rather than right away.
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                showLoadingDialog();
                refreshLayout.setRefreshing(true);
                updateContent();
            }
        });
    }

    public final boolean needsLazyLoad() {
        return true;
    }

}
