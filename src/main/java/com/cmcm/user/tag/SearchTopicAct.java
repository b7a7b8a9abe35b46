/*
 * Shows the videos of one topic, passed in the "taginfo" extra, in a two-column grid, loads them
 * page by page and offers a button that starts a live broadcast tagged with that topic. onCreate
 * wires the views and calls onClose for the first page. The download wrapper then posts results to
 * the handler, which clears the loading flag and updates the adapter and the empty-result bubble.
 * SearchTopicScrollListener calls onClose again for each further page. The adapter stays
 * registered under key "7" from onCreate until onDestroy.
 */
package com.cmcm.user.tag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.topic.util.TopicUtil;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;
import com.live.royal.R;

import java.util.ArrayList;

public class SearchTopicAct extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    // number of SearchTopicAct instances currently alive
    private static int activeCount = 0;
    private RecyclerView recyclerView;
    private View noResultView;
    private View progressView;
    private VideoTopicInfo topicInfo;
    private int skipSource;
    private VideoListDownloadWrapper downloadWrapper;
    /**
     * Set by onClose and cleared only by a handler message with what 202, so at most one page
     * request is in flight at a time.
     */
    private boolean loading = false;
    /**
     * True when the config version read in onClose is 1; the handler shows the network-error toast
     * only in that case.
     */
    private boolean isFirstPage = true;
    private ImageView liveButton = null;
    PopupWindow popupWindow = null;
    private View bubbleRoot;
    private TextView bubbleText;
    /**
     * True when the adapter holds no items after a successful load; it then decides whether the
     * go-live bubble is shown.
     */
    private boolean emptyShown = true;
    TopicSearchResultAdapter searchAdapter;
    /**
     * Set once the grid comes to rest after scrolling, and never reset; click tracing reports it
     * as roll 1 (scrolled) or 2.
     */
    boolean scrolled = false;
    /**
     * Set from each successful result (total == 1); the scroll listener requests another page only
     * while it is true.
     */
    boolean hasNextPage = false;
    private boolean touched = false;
    /**
     * Reset in onResume, so onStop measures time since the latest resume rather than since
     * construction.
     */
    private long resumeTime = System.currentTimeMillis();

    /**
     * Static hook that lets SearchTopicScrollListener set the flag; it always returns true.
     */
    static boolean markScrolled(SearchTopicAct act) {
        act.scrolled = true;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counts live instances across the whole process; onDestroy uses the count to decide when
        // the shared "7" config can be dropped.
        ++activeCount;
        setContentView(R.layout.act_search_topic);
        downloadWrapper = new VideoListDownloadWrapperImpl();
        Intent intent = getIntent();
        if (intent != null) {
            topicInfo = intent.getParcelableExtra("taginfo");
            skipSource = intent.getIntExtra("skip", 0);
        }
        // A missing extra or intent still yields an empty topic, so later topicInfo field reads do
        // not hit null.
        if (topicInfo == null) {
            topicInfo = new VideoTopicInfo();
        }
        View titleView = findViewById(R.id.title);
        titleView.setOnClickListener(new SearchTopicTitleClickListener(this));

        findViewById(R.id.left_area).setOnClickListener(new SearchTopicBackClickListener(this));
        ((TextView) findViewById(R.id.title_left)).setVisibility(View.GONE);
        TextView title = findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText(topicInfo.topicName);
        title.setTextColor(Color.WHITE);
        findViewById(R.id.title_right).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.search_video_info);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new SearchTopicScrollListener(this));
        searchAdapter = new TopicSearchResultAdapter(this, topicInfo.topicName);
        searchAdapter.listener = videoListener;
        // Registration under key "7" must be undone in onDestroy, which removes this same adapter.
        VideoListDownloadWrapper.addDataListener("7", searchAdapter);
        recyclerView.setAdapter(searchAdapter);
        noResultView = findViewById(R.id.search_no_result);
        progressView = findViewById(R.id.progress_wait);

        liveButton = findViewById(R.id.btn_to_live);
        liveButton.setOnTouchListener(this);
        bubbleRoot = findViewById(R.id.bubble_tag_root);
        bubbleText = findViewById(R.id.bubble_tag);
        if (topicInfo != null) {
            // Starts the first page load right after the views and the handler exist.
            onClose();
        }
        if (topicInfo != null && !TextUtils.isEmpty(topicInfo.topicName)) {
            SearchDataReporter.reportSearchSource(1, topicInfo.topicName, "", "");
        }
    }

    /**
     * Requests the next page of topic videos (page size 30); calls made while a request is pending
     * are ignored.
     */
    final void onClose() {
        if (loading) return;
        loading = true;
        int cv = HomePageDataMgr.getInstance().getConfigVersion("7");
        // Example: a config version of 1 marks this request as the first page; any other value
        // marks it as a later page.
        isFirstPage = cv == 1;
        downloadWrapper.onPageEvent(handler, isFirstPage, topicInfo.topicId, cv, 30);
    }

    /**
     * Opens the player for a tapped video and reports the click.
     */
    private AbsRecyclerViewAdapter.VideoAdapterListener videoListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        @Override
        public final void onVideoSelected(VideoDataInfo videoData, Bitmap cover, int position) {
            if (null != popupWindow) {
                popupWindow.dismiss();
            }
            if (!TextUtils.isEmpty(videoData.videoSource)) {
                // Only videos with a non-empty source are played and traced; the others still
                // reach the search report below.
                CMVideoPlayerFragment.launch(SearchTopicAct.this, null, videoData, downloadWrapper, cover, topicInfo.topicId, null, -1, null, null, (byte) 0, (byte) 0);
                BaseTracer tracer = new BaseTracerImpl("kewl_tag_click");
                tracer.put("resource", skipSource);
                tracer.put("type1", videoData.isStatusIdle() ? 1 : 2);
                // The place is 1-based, so position 0 is reported as 1.
                tracer.put("place", position + 1);
                tracer.put("roll", scrolled ? 1 : 2);
                BaseTracer keywordTracer = tracer.putString("keyword", topicInfo.topicName);
                keywordTracer.put("link", 2);
                keywordTracer.report();
            }
            if (!TextUtils.isEmpty(topicInfo.topicName) && !TextUtils.isEmpty(videoData.vid) && !TextUtils.isEmpty(videoData.userId)) {
                SearchDataReporter.reportSearchSource(2, topicInfo.topicName, videoData.vid, videoData.userId);
            }
        }
    };

    /**
     * Runs on the main thread; only messages with what 202 are handled, and each one ends the
     * current load.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 202) {
                SearchTopicAct.this.loading = false;
                progressView.setVisibility(View.GONE);
                // An arg1 of 1 is the success path; any other value goes to the error branch
                // below.
                if (msg.arg1 == 1) {
                    AccountActionUtil.SearchResult sr;
                    // A success with no result object is treated as zero results, so the checks
                    // below still run.
                    if (msg.obj == null) {
                        sr = new AccountActionUtil.SearchResult();
                        sr.total = 0;
                    } else {
                        sr = (AccountActionUtil.SearchResult) msg.obj;
                        if (sr.topic != null) {
                            TextUtils.isEmpty(sr.topic.topicDesc);
                        }
                    }
                    hasNextPage = sr.total == 1;
                    // The topic ids are compared as strings; for example, 42 on both sides gives
                    // "42" and "42", so the adapter is marked with load state 1 and redrawn.
                    if (null != sr && null != sr.topic && TextUtils.equals(topicInfo.topicId + "", String.valueOf(sr.topic.topicId))) {
                        searchAdapter.loadState = 1;
                        searchAdapter.notifyDataSetChanged();
                    }
                    emptyShown = searchAdapter.getItemCount() == 0;
                    // The bubble is shown only when the list is empty and the activity is not
                    // already destroyed.
                    if (!SearchTopicAct.this.destroyed && liveButton != null && emptyShown) {
                        bubbleRoot.setVisibility(View.VISIBLE);
                        bubbleText.setText(getString(R.string.go_live, topicInfo.topicName));
                    }
                    return;
                }
                // On failure the adapter gets load state 2. The toast appears only on the first
                // page, so a failed later page does not pop up an error.
                searchAdapter.loadState = 2;
                searchAdapter.notifyDataSetChanged();
                if (isFirstPage) {
                    ToastUtils.showResId(SearchTopicAct.this, R.string.tips_network_error, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches on any other view are consumed without action.
        if (view.getId() != R.id.btn_to_live) {
            return true;
        }
        // The press dims the button to 0.8 alpha and closes any open popup. The release restores
        // full alpha and starts the live screen.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (liveButton.getVisibility() == View.VISIBLE) {
                    if (null != popupWindow) {
                        popupWindow.dismiss();
                    }
                    liveButton.setAlpha(0.8f);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (liveButton.getVisibility() == View.VISIBLE) {
                    liveButton.setAlpha(1f);
                    // The tags passed are the topic id as a string, then the topic name without
                    // its hash prefix.
                    ArrayList<String> tags = new ArrayList<>();
                    tags.add(topicInfo.topicId + "");
                    tags.add(TopicUtil.removeHashPrefix(topicInfo.topicName));
                    UpLiveActivity.launch(this, tags, 2);
                }
                break;
        }

        // Always consumes the event, so no click listener on the button fires.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a positive duration is reported, which skips zero or negative values caused by
        // clock changes.
        long stayTime = System.currentTimeMillis() - resumeTime;
        if (stayTime > 0)
            SearchDataReporter.reportSearchTime(8, stayTime);
    }

    @Override
    public void onDestroy() {
        // Decremented before cleanup, so the check below sees zero only when this is the last
        // instance.
        --activeCount;
        if (null != downloadWrapper) {
            VideoListDownloadWrapper.removeDataListener("7", searchAdapter);
            // The shared config is cleared only when no listeners remain for key "7" and no other
            // instance of this activity is alive.
            if (VideoListDownloadWrapper.getDataListeners("7") == null) {
                new StringBuilder("SearchTopicAct :: onDestroy() params:  hashcode = ").append(hashCode())
                        .append(" sSelfCount = ").append(activeCount);
                if (null != searchAdapter && activeCount == 0) {
                    HomePageDataMgr.getInstance().removeConfig(searchAdapter.cardType + "");
                    searchAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onDestroy();
    }

}
