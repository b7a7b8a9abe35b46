/*
 * Shows a two-column grid of videos for the topic passed in the launching Intent, and pages them
 * in through a VideoListDownloadWrapperImpl under the "58" key. A pull to refresh, or the first
 * pass after onCreate, resets the key's config version to 1 and requests again. Scrolling to the
 * last item asks for the next page with the current version. resultHandler takes each response,
 * clears the loading flag, records whether more pages exist, sets the adapter's footer state and
 * shows or hides the empty view. The adapter reads its cards from HomePageDataMgr and stays
 * registered as a "58" listener until onDestroy.
 */
package com.cmcm.user.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NearbyItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.util.OSVersionUtils;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;
import com.live.royal.R;

public class GameTopicAct extends BaseActivity implements View.OnClickListener{
    /**
     * Counts the live instances of this activity. It rises in onCreate and falls in onDestroy, so
     * onDestroy can tell whether it is the last instance before removing the shared "58" cards.
     */
    private static int sSelfCount = 0;
    private VideoTopicInfo topicInfo;
    private byte startPage;
    private RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    GameTopicAdapter adapter;
    private TextView noResultView;

    /**
     * Puts the topic and the start page into the Intent under the same keys that onCreate reads
     * back. The new-task flag is added only for a non-Activity context, and only when
     * OSVersionUtils requires it.
     */
    public static void start(Context context, VideoTopicInfo topicInfo, byte startPage) {
        Intent intent = new Intent();
        intent.setClass(context, GameTopicAct.class);
        intent.putExtra("tag_info", topicInfo);
        intent.putExtra("lm_view_start_page", startPage);
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sSelfCount++;
        setContentView(R.layout.act_game_topic);

        Intent intent = getIntent();
        if (intent != null) {
            topicInfo = intent.getParcelableExtra("tag_info");
            startPage = intent.getByteExtra("lm_view_start_page", (byte) 0);
        }
        // If the extra is missing, an empty VideoTopicInfo takes its place, so the title, the
        // requests and the click handling below can read its fields.
        if (topicInfo == null) {
            topicInfo = new VideoTopicInfo();
        }

        findViewById(R.id.left_area).setOnClickListener(new BackClickListener(this));
        TextView txtLeft = (TextView) findViewById(R.id.title_left);
        txtLeft.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText(topicInfo.topicName);
        title.setTextColor(Color.WHITE);
        findViewById(R.id.title_right).setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Only a MySwipeRefreshLayout has the extra refresh switch; a plain SwipeRefreshLayout
        // keeps its default state.
        if (refreshLayout instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
            refreshLayout.setEnabled(true);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is in flight is ignored. Otherwise the end flag is
                // cleared and the "58" version is reset to 1 before a refresh request is sent.
                if (!loading) {
                    endReached = false;
                    HomePageDataMgr.getInstance().setConfigVersion("58", 1);
                    requestList(true,HomePageDataMgr.getInstance().getConfigVersion("58"));
                }
            }
        });
        adapter = new GameTopicAdapter(this);
        // GameTopicAdapter forwards video card clicks to this listener; without it those clicks go
        // nowhere.
        adapter.listener = videoListener;
        // Registers the adapter as a listener for the "58" key; onDestroy removes this
        // registration and then checks whether any listeners remain.
        VideoListDownloadWrapper.addDataListener("58", adapter);
        // The grid has two spans per row. The adapter's span lookup gives index-1 cards one span
        // each and every other card the full row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new NearbyItemOffsetDecoration());
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // Runs from the view's message queue, after onCreate returns. It shows the spinner itself
        // because setRefreshing does not call onRefresh, then starts the same first request a pull
        // would.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                if (!loading) {
                    endReached = false;
                    HomePageDataMgr.getInstance().setConfigVersion("58", 1);
                    requestList(true,HomePageDataMgr.getInstance().getConfigVersion("58"));
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                    // manager set above.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // Loads the next page only when scrolling stops with the last item visible and
                    // the last response reported more pages. The footer is switched to loading
                    // first so it shows while the request runs; requestList drops the call if a
                    // load is already in flight.
                    if (lastVisibleItem == (totalItemCount - 1) && !endReached) {
                        adapter.loadState = VIDEO_LOADING;
                        adapter.notifyDataSetChanged();
                        requestList(false,HomePageDataMgr.getInstance().getConfigVersion("58"));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        noResultView = (TextView) findViewById(R.id.video_game_no_result);

        // The opening source is reported only when the topic has a name.
        if(topicInfo != null && !TextUtils.isEmpty(topicInfo.topicName)){
            SearchDataReporter.reportSearchSource(1,topicInfo.topicName,"","");
        }
    }

    private static final class BackClickListener implements View.OnClickListener {
        final GameTopicAct activity;

        BackClickListener(GameTopicAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapperImpl();
    /**
     * loading blocks overlapping requests and is cleared only in resultHandler. endReached comes
     * from the last response's hasMore and is cleared on every refresh.
     */
    boolean loading = false;
    boolean endReached = false;
    /**
     * refresh and fromID go straight to onPageEvent2 together with the topic id. The answer comes
     * back as a message to resultHandler.
     */
    public void requestList(final boolean refresh,final int fromID) {
        if (loading) {
            return;
        }
        loading = true;
        downloadWrapper.onPageEvent2(resultHandler,refresh,topicInfo.topicId, fromID);
    }
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is finishing or destroyed are dropped, so no
            // view is touched after teardown. Only message code 202 is handled.
            if (!isFinishing() && !isDestroyed() && msg != null) {
                switch (msg.what) {
                    case 202: {
                        if (msg != null && msg.obj != null) {
                            VideoListDownloadWrapper.MsgResultInfo ret = (VideoListDownloadWrapper.MsgResultInfo)msg.obj;
                            // A refresh that comes back without data shows the network error
                            // toast, even when its resultCode is 1.
                            if (ret.data == null && ret.refresh) {
                                ToastUtils.showResId(GameTopicAct.this, R.string.tips_network_error, Toast.LENGTH_SHORT);
                            }
                            // On success, endReached is the opposite of hasMore. For example,
                            // hasMore false sets it true, which stops scroll-triggered loads until
                            // the next refresh. On failure, the footer shows the error state
                            // instead.
                            if (ret.resultCode == 1) {
                                endReached = !ret.hasMore;
                                adapter.loadState = VIDEO_LOADED;
                            } else {
                                adapter.loadState = VIDEO_ERROR;
                                if (ret.refresh) {
                                    ToastUtils.showResId(GameTopicAct.this, R.string.tips_network_error, Toast.LENGTH_SHORT);
                                }
                            }
                            // Cleared for both outcomes, so the next pull or scroll can send a
                            // request again.
                            loading = false;
                            refreshLayout.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                            // The empty view follows the adapter's card count after every
                            // response; with zero cards it is shown.
                            if(adapter.getItemCount() == 0){
                                noResultView.setVisibility(View.VISIBLE);
                            }else{
                                noResultView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };
    @Override
    public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the start of the visible span that onStop measures.
        lastResumeTime = System.currentTimeMillis();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Reports the time since the last onResume. A span of zero or less is not reported.
        long usedTime = System.currentTimeMillis() - lastResumeTime;
        if(usedTime > 0){
            SearchDataReporter.reportSearchTime(10,usedTime);
        }
    }
    /**
     * Set when the activity is constructed, so onStop has a starting time even before onResume has
     * run.
     */
    private long lastResumeTime = System.currentTimeMillis();
    @Override
    public void onDestroy() {
        // Decremented before the checks below, so sSelfCount reads 0 when this is the last
        // instance.
        sSelfCount--;
        if (downloadWrapper != null) {
            // Unregistering this adapter first means the check below sees only the registrations
            // of other listeners.
            VideoListDownloadWrapper.removeDataListener("58", adapter);
            // Release the shared page data once no listener and no other instance remains
            if (VideoListDownloadWrapper.getDataListeners("58") == null) {
                new StringBuilder("GameTopicAct :: onDestroy() params:  hashcode = ").append(GameTopicAct.this.hashCode()).append(" sSelfCount = ").append(GameTopicAct.sSelfCount);
                GameTopicAdapter adapter = this.adapter;
                if (adapter != null && sSelfCount == 0) {
                    HomePageDataMgr.getInstance().removeConfig("58");
                    adapter.notifyDataSetChanged();
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
        super.onDestroy();
    }
    /**
     * Footer states stored in GameTopicAdapter.loadState and passed on to VideoLastCard. The
     * adapter starts at 0, the loading state.
     */
    private static final int VIDEO_LOADING = 0;
    private static final int VIDEO_LOADED = 1;
    private static final int VIDEO_ERROR = 2;
    private AbsRecyclerViewAdapter.VideoAdapterListener videoListener =
            new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override
        public void onVideoSelected(VideoDataInfo data, Bitmap bitmap,int pageId) {
            // Only videos with a source open the player. The selection is reported only when the
            // topic name, video id and user id are all present.
            if (!TextUtils.isEmpty(data.videoSource)) {
                CMVideoPlayerFragment.launch(GameTopicAct.this, null, data,
                        downloadWrapper, bitmap, topicInfo.topicId, null, -1, null, null,startPage, startPage);
            }
            if(!TextUtils.isEmpty(topicInfo.topicName) && !TextUtils.isEmpty(data.vid) && !TextUtils.isEmpty(data.userId)){
                SearchDataReporter.reportSearchSource(2,topicInfo.topicName,data.vid,data.userId);
            }
        }
    };
}
