/*
 * Shows a two-column, pull-to-refresh grid of video cards for channel 66 and loads more pages as
 * the user scrolls to the end. Loads go through the download wrapper with this activity's handler.
 * Message 101 on that handler carries the result, clears the loading flag and sets the adapter's
 * footer state. The adapter reads its cards from the shared home page data manager and is
 * registered as that channel's data listener. A static count of live instances decides when
 * onDestroy may remove the channel's shared config. Tapping a card opens the player and records a
 * swipe entry through the data utility.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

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

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.fragment.PostALGBaseActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

public class SevenVcallVideoListActivity extends PostALGBaseActivity {

    /**
     * Counts instances created but not yet destroyed, across the process; onDestroy removes the
     * shared channel config only when this falls back to zero.
     */
    private static int activeCount = 0;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Time of the last load request in milliseconds; it stays zero until the first load, which
     * keeps onResume from reloading before then.
     */
    private long lastLoadTime;
    /**
     * Set from each successful result; once false, the scroll listener stops asking for further
     * pages.
     */
    boolean hasMore = true;
    SevenVcallVideoListAdapter adapter;
    /**
     * Channel key, used as the string "66"; the adapter uses the same key for its cards.
     */
    int channelId = 66;
    /**
     * True from the start of a load until message 101 arrives; loadData ignores calls while it is
     * set, so pull, resume and scroll triggers never overlap.
     */
    boolean loading = false;
    int scrollState;

    SwipeRefreshLayout refreshLayout;
    VideoListDownloadWrapper downloadWrapper;
    private TextView emptyView;

    PostALGDataUtil dataUtil2 = new PostALGDataUtil();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeCount++;
        setContentView(R.layout.activity_ninevcall_videolist_2);
        downloadWrapper = new VideoListDownloadWrapper();

        titleView = (TextView) findViewById(R.id.gender_title);
        titleView.setText(R.string.multi_beam);
        recyclerView = (RecyclerView) findViewById(R.id.gender_video_recylerview);
        backButton = (ImageView) findViewById(R.id.gender_video_back);
        backButton.setOnClickListener(new BackClickListener(this));

        adapter = new SevenVcallVideoListAdapter(this);
        adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
            @Override
            public void onVideoSelected(VideoDataInfo info, Bitmap cover, int index) {
                CMVideoPlayerFragment.launch(SevenVcallVideoListActivity.this, null, info,
                        downloadWrapper,cover,channelId, null,-1, null, null,
                        (byte) 101, (byte) 101);
                // The swipe entry records the card's item type, and its position is computed from
                // the channel key and the tapped index.
                byte sourceType = PostALGDataUtil.resolveItemType(info, (byte) 0);
                dataUtil2.addSwipeData("SevenVcallVideoListAct",
                        101, info.vid, info.userId, PostALGDataUtil.computeCardPosition(channelId+"", index),
                        (byte) 2, PostALGDataUtil.getV(info), PostALGDataUtil.getC(info),
                        sourceType, (byte) 2);
            }
        };
        // Registers the adapter as the channel's data listener so that data changes redraw the
        // grid; onDestroy removes it again.
        VideoListDownloadWrapper.addDataListener(channelId + "", adapter);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dpToPx(1)));
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.gender_video_refresh);
        // The two enable calls exist only on the MySwipeRefreshLayout subclass, so a plain layout
        // skips them.
        if(refreshLayout instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout)refreshLayout).setEnabled(true);
            ((MySwipeRefreshLayout)refreshLayout).setRefreshEnable(true);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });

        // Posted to run after the current layout pass. This is the first load, and it sets
        // lastLoadTime.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadData(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 20 cards, reaching the bottom means the last visible position is 19,
                    // which equals 20 - 1. The footer is then set to loading and the next page is
                    // requested without clearing.
                    if(((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition() ==
                            recyclerView.getLayoutManager().getItemCount() - 1) {
                        if(!loading && hasMore) {
                            adapter.loadState = 0;
                            adapter.notifyDataSetChanged();
                            loadData(false);
                        }
                    }
                }
                // On every scroll state change, passes whether scrolling has stopped to the base
                // class's data posting.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleDataPost(true);
                }else{
                    scheduleDataPost(false);
                }
            }

        });

        emptyView = (TextView) findViewById(R.id.video_empty);
    }

    /**
     * Starts one load at a time. With clear true, the channel's config version is reset to 1
     * before it is read back and passed along, so a refresh starts from version 1. With clear
     * false, the stored version is used for the next page.
     */
    final void loadData(boolean clear) {
        if(loading) {
            return;
        }
        loading = true;
        if(clear){
            HomePageDataMgr.getInstance().setConfigVersion(channelId+"", 1);
        }
        int versionId = HomePageDataMgr.getInstance().getConfigVersion(channelId+"");
        downloadWrapper.loadNineVideos(1, handler, clear,versionId,channelId+"",null);
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        long currentTime = System.currentTimeMillis();
        // Reloads from the top if more than 30000 ms have passed since the last request: returning
        // after 45 s refreshes, returning after 20 s does not. A value of zero means the posted
        // first load has not run yet.
        if(lastLoadTime != 0 && (currentTime - lastLoadTime) > 30 * 1000) {
            refreshLayout.setRefreshing(true);
            loadData(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the adapter. When the channel then has no listeners and no other instance is
     * alive, the shared config is removed. Pending handler messages are dropped so that no result
     * reaches a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activeCount--;
        if(downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener(channelId + "",adapter);
            if(VideoListDownloadWrapper.getDataListeners(channelId + "") == null && adapter != null && activeCount == 0) {
                HomePageDataMgr.getInstance().removeConfig(adapter.channelId);
                adapter.notifyDataSetChanged();
            }
        }

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created on the main thread during construction, so results are handled there. Message 101
     * carries a MsgResultInfo, and result code 1 counts as success.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that arrive while the screen is finishing or destroyed are ignored, since
            // its views may no longer be in use.
            if(isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 101: {
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    VideoListDownloadWrapper.MsgResultInfo info = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                    if (info.resultCode == 1) {
                        adapter.loadState = 1;
                        hasMore = info.hasMore;
                        adapter.notifyDataSetChanged();
                    } else {
                        showToastRes(R.string.network_unstable);
                        adapter.loadState = 2;
                        adapter.notifyDataSetChanged();
                    }
                    // Checked after either outcome, so a failed first load with no cards also
                    // shows the empty label.
                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    scheduleDataPost(true);
                    break;
                }
            }
        }
    };
    @Override
    public final void onDataReady(PostALGDataUtil util) {
        if(recyclerView != null && adapter != null) {
            util.addCardImpressions(recyclerView.getScrollState(),recyclerView,adapter.getCards(),
                    "SevenVcallVideoListAct");
            util.addCardSwipes(channelId +"",recyclerView.getScrollState(),recyclerView,adapter.getCards(),
                    101, (byte) 101,"SevenVcallVideoListAct");
        }
    }
    @Override
    public final void onClose() {
        pageName = "SevenVcallVideoListAct";
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only for a non-Activity context, and only when the OS version
     * check asks for it.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SevenVcallVideoListActivity.class);
        if (!(context instanceof Activity)) {
            if (OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);
    }

}
