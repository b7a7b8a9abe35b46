/*
 * Shows short videos for one tag in a two-column staggered grid, with pull-to-refresh and paging
 * that starts as the list nears its bottom. loadPageFrom must run first: it reads the tag from the
 * intent and URL-encodes it, and the encoded name joined with the activity's hashCode becomes the
 * key shared by the adapter, HomePageDataMgr's config version and each download request.
 * loadVideos sets isLoading and asks downloadWrapper for a page, and messageHandler receives the
 * result, clears the flag, updates noMoreData, the share button and the empty-result view.
 * EventBus delivers redraw requests and like-state changes, and onClose reports tags the adapter
 * has counted zero times.
 */
package com.cmcm.user;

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
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.ShortVideoReporter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.adapter.VideoShortTagAdapter;
import com.cmcm.util.LoaderMoreHelper;
import com.cmcm.util.TagMatcher;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import util.VideoTagManager;

public class VideoTagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the tag text; it is shown as the page title and also read into tagName.
     */
    public static String titleExtraKey = "tag_title";
    /**
     * Read as an int into fromSource, defaulting to 0 when the extra is absent.
     */
    public static String fromExtraKey = "from";

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private TextView emptyResultView;

    private ShareDialogFragment shareDialog;
    private ImageView recordButton;
    private ImageView shareButton;
    StaggeredGridLayoutManager layoutManager;

    public String tagName;
    /**
     * UTF-8 URL-encoded, trimmed form of tagName, or an empty string if encoding fails; joined
     * with hashCode it keys this instance's data, e.g. "my tag" gives "my+tag_" followed by the
     * hash.
     */
    public String encodedTagName;
    public int fromSource;
    /**
     * Set only in loadVideos and cleared only in messageHandler; while it is true, refresh and
     * scroll triggers are ignored, so at most one request is in flight.
     */
    boolean isLoading = false;

    VideoShortTagAdapter tagAdapter;
    /**
     * Set when the adapter reports a card action and cleared in onStop.
     */
    boolean feedSelected;
    /**
     * Mirrors the negated hasMore of the last successful page; it stops scroll paging and is reset
     * to false on every refresh.
     */
    boolean noMoreData = false;

    private long lastResumeTime;
    String selectedFeedUrl;
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapperImpl();

    /**
     * Built from the latest successful response; it stays null, or is reset to null, when there is
     * no share data, and then the share click does nothing.
     */
    private VideoDataInfo shareVideoInfo;
    /**
     * Passed along with every page request; it stays null unless the tag is a known hash tag and a
     * matching home-page card exists.
     */
    private FeedBO feedBo;
    private boolean tagInHomePage;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_tag_2);
        EventBus.getDefault().register(this);

        // Must come before the adapter is created and the loads start, because it fills tagName,
        // encodedTagName and tagInHomePage.
        loadPageFrom();

        // Takes the data of the first card whose index is 1026 and casts it to FeedBO.
        if(tagInHomePage){
            ArrayList<CardDataBO> homePageCards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "22");
            if(homePageCards != null && homePageCards.size() > 0){

                for(int i=0; i<homePageCards.size(); i++){
                    CardDataBO cardData = homePageCards.get(i);
                    if(cardData.index == 1026){
                        feedBo = (FeedBO) cardData.data;
                        break;
                    }
                }
            }
        }

        findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        TextView rightText = (TextView) findViewById(R.id.title_left);
        rightText.setVisibility(View.GONE);

        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setVisibility(View.VISIBLE);
        String title = getIntent().getStringExtra(titleExtraKey);
        titleView.setText(title);

        TextView rightView = (TextView) findViewById(R.id.title_right);
        //隐藏
        rightView.setVisibility(View.GONE);
        // The share button starts hidden; only messageHandler shows it, once a response carries a
        // non-empty share URL.
        shareButton = (ImageView) findViewById(R.id.title_right_img);
        shareButton.setImageResource(R.drawable.tag_share_black);
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        if (refreshLayout instanceof MySwipeRefreshLayout) {
            ((MySwipeRefreshLayout) refreshLayout).setEnabled(true);
            ((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_video_recycler_view);

        emptyResultView = (TextView) findViewById(R.id.video_tag_on_result);

        recordButton = (ImageView) findViewById(R.id.video_tag_record);
        if (VideoListActivity.onReplay2()) {
            recordButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.GONE);
        }

        // The adapter's tab tag is the same encodedTagName plus hashCode key, so messageHandler,
        // onEventMainThread and onDestroy address this instance's data.
        tagAdapter = new VideoShortTagAdapter(this, downloadWrapper, encodedTagName
                +"_"+ hashCode(), encodedTagName);
        //标签也作为34
        VideoListDownloadWrapper.addDataListener("34", tagAdapter);
        // Two vertical columns. With GAP_HANDLING_NONE, spans are not rebalanced automatically, so
        // the scroll listener asks for it near the top.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // Turns off item animations, so the frequent full-range notifyItemRangeChanged calls
        // redraw without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(tagAdapter);

        // Posted so it runs once the layout is attached. It shows the spinner and performs the
        // first load with the same steps as a pull-to-refresh.
        refreshLayout.post(new Runnable() {
            @Override
            public final void run() {
                refreshLayout.setRefreshing(true);
                if ((!VideoTagActivity.this.isLoading)) {
                    VideoTagActivity.this.noMoreData = false;
                    // Resets this instance's config version to 1 before reading it back, so every
                    // refresh requests from version 1.
                    HomePageDataMgr.getInstance().setConfigVersion(encodedTagName+"_"+ VideoTagActivity.this.hashCode(), 1);
                    loadVideos(true, HomePageDataMgr.getInstance().getConfigVersion(encodedTagName+"_"+ VideoTagActivity.this.hashCode()), encodedTagName);
                    // Reports the still-unreported tags before the counts are cleared just below;
                    // doing it in the other order would drop them.
                    onClose();
                    if (tagAdapter!=null) {
                        // Locks the counts map itself, so the clear does not interleave with other
                        // code that synchronizes on the same map.
                        synchronized (tagAdapter.tagCounts) {
                            tagAdapter.tagCounts.clear();
                        }
                    }
                }
            }
        });

        // When a load is already in flight, the pull is ignored, and the spinner stays until
        // messageHandler stops it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                if ((!VideoTagActivity.this.isLoading)) {
                    VideoTagActivity.this.noMoreData = false;
                    HomePageDataMgr.getInstance().setConfigVersion(encodedTagName+"_"+ VideoTagActivity.this.hashCode(), 1);
                    VideoTagActivity.this.loadVideos(true, HomePageDataMgr.getInstance().getConfigVersion(encodedTagName+"_"+ VideoTagActivity.this.hashCode()), encodedTagName);
                    onClose();
                    if (tagAdapter!=null) {
                        synchronized (tagAdapter.tagCounts) {
                            tagAdapter.tagCounts.clear();
                        }
                    }
                }
            }
        });
        // Opens the recorder for this tag and reports action 1; onBackPressed reports action 2
        // under the same event name.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortVideoRecorderActivity.launchRecorderWithListTag(VideoTagActivity.this, tagName);
                BaseTracer tagActionTracer = new BaseTracerImpl("kewl_videotag_action").setString("tagname", tagName);
                tagActionTracer.setInt("action", 1);
                tagActionTracer.report();
            }
        });
        // Only actions are used: they flag a selection and remember the video URL when the data is
        // a FeedBO. Plain clicks do nothing.
        tagAdapter.cardListener = new OnCardListener() {

            @Override
            public final void onCardAction(byte action, Object data) {
                feedSelected = true;
                if (data!=null && data instanceof FeedBO)
                    selectedFeedUrl = ((FeedBO) data).videoUrl;
            }
            @Override
            public final void onCardClick(int position, CardDataBO cardData) {

            }
        };
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView mRv, int newState) {
                super.onScrollStateChanged(mRv, newState);
                // 0 is the idle scroll state. firstPos gets one entry per span, so its size of 2
                // matches the span count.
                if (newState == 0) {
                    int[] firstPos = new int[2];
                    ((StaggeredGridLayoutManager)mRv.getLayoutManager()).findFirstVisibleItemPositions(firstPos);
                    // When the first visible item in the first column is 0 or 1, the list is at
                    // its top, so span assignments are recomputed to close gaps.
                    if (firstPos[0] == 0 || firstPos[0] == 1)
                        VideoTagActivity.this.layoutManager.invalidateSpanAssignments();
                }

            }

            @Override
            public final void onScrolled(RecyclerView mRv, int dx, int dy) {
                super.onScrolled(mRv, dx, dy);
                // Paging fires only when no request is running, more data exists and the list is
                // near its bottom. lastCardPosition becomes 0 here, 1 after a successful page and
                // 2 after a failure, with a full redraw each time.
                if ((!VideoTagActivity.this.isLoading) && (!VideoTagActivity.this.noMoreData) && (LoaderMoreHelper.isNearBottom(VideoTagActivity.this.recyclerView))) {
                    VideoTagActivity.this.tagAdapter.lastCardPosition = 0;
                    VideoTagActivity.this.tagAdapter.notifyItemRangeChanged(0, VideoTagActivity.this.tagAdapter.getItemCount());
                    // Uses the current config version without resetting it, and passes
                    // refresh=false.
                    VideoTagActivity.this.loadVideos(false,  HomePageDataMgr.getInstance().getConfigVersion(encodedTagName+"_"+ VideoTagActivity.this.hashCode()), encodedTagName);
                }
            }
        });
    }

    @Override
    public final boolean loadPageFrom() {
        boolean result = super.loadPageFrom();
        if (result) {
            tagName = getIntent().getStringExtra(titleExtraKey);
            fromSource = getIntent().getIntExtra(fromExtraKey, 0);

            List<TagMatcher.Tag> tags = VideoTagManager.getInstance().hashTags;
            // Sets tagInHomePage when the tag text equals any hash tag's text. The loop keeps
            // going after a match, which has no further effect.
            if(tags != null && tagName != null){
                for(int i=0; i<tags.size(); i++){
                    if(tagName.equals(tags.get(i).text)){
                        tagInHomePage = true;
                    }
                }
            }

            try {
                encodedTagName = URLEncoder.encode(tagName.trim(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodedTagName = "";
            }
        }
        return false;
    }

    /**
     * Returns at once while a request is running. The result arrives asynchronously as a message
     * on messageHandler, which clears isLoading.
     */
    public final void loadVideos(boolean refresh, int version, String tabType) {
        if (isLoading) {
            return;
        }
        this.isLoading = true;
        // tabType serves as the request type and, joined with hashCode, as the data key, matching
        // the key the adapter was built with.
        this.downloadWrapper.loadTabVideosPage(this.messageHandler, refresh, version, tabType,tabType+"_"+hashCode(), feedBo);
    }

    /**
     * Walks the adapter's counts in map order, joins every key whose count is 0 with commas and
     * raises it to 1, so each tag is reported once, e.g. {a=0, b=2, c=0} reports "a,c" and leaves
     * a=1, c=1.
     */
    final void onClose() {
        if (tagAdapter!=null){
            LinkedHashMap<String, Integer> tagCounts = tagAdapter.getTagCounts();
            Iterator<Map.Entry<String, Integer>> iterator = tagCounts.entrySet().iterator();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> en = iterator.next();
                String key = en.getKey();
                Integer value = en.getValue();
                if (value.intValue() == 0) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(key);
                    tagCounts.put(key, Integer.valueOf(value.intValue() + 1));
                }
            }
            // Sends nothing when no count was 0.
            if (!TextUtils.isEmpty(sb.toString())) {
                ShortVideoReporter.reportShortVideo("", "", "", sb.toString(), "");
            }
        }
    }

    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }



    public void onStop() {
        super.onStop();
        feedSelected = false;
    }

    /**
     * Unregisters from EventBus, sends a final tag report, drops the config stored under the
     * adapter's tab key and removes the adapter from the "34" listener list.
     */
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        onClose();
        if (tagAdapter!=null){
            HomePageDataMgr.getInstance().removeConfig(tagAdapter.tabTag);
            tagAdapter.notifyDataSetChanged();
        }
        if (downloadWrapper!=null) {
            VideoListDownloadWrapper.removeDataListener("34", tagAdapter);
        }

    }

    /**
     * Carries no data. Posting one on EventBus makes the adapter redraw everything on the main
     * thread.
     */
    public static class NotifyEvent {};

    public void onEventMainThread(NotifyEvent notifyEvent) {
        if (tagAdapter!=null) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        BaseTracer tagActionTracer = new BaseTracerImpl("kewl_videotag_action").setString("tagname", tagName);
        tagActionTracer.setInt("action", 2);
        tagActionTracer.report();
    }

    /**
     * Keeps like state in step: finds this instance's card with the same feedId, copies liked and
     * expireTime only when the liked value differs, then redraws and stops at the first match.
     */
    public void onEventMainThread(FeedBO feedBO){
        if(isFinishing() || feedBO==null){
            return;
        }

        // Uses the same key as the adapter's tab tag, so only this activity's cards are searched.
        ArrayList<CardDataBO> homePageCards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, encodedTagName+"_"+ hashCode());
        if(homePageCards == null || homePageCards.isEmpty()){
            return;
        }

        for(int i=0; i<homePageCards.size(); i++){
            CardDataBO tempDataBO = homePageCards.get(i);
            if(tempDataBO == null || tempDataBO.data == null || !(tempDataBO.data instanceof FeedBO)){
                continue;
            }
            FeedBO tempFeedBo = (FeedBO) tempDataBO.data;
            if(TextUtils.equals(tempFeedBo.feedId, feedBO.feedId)){
                //更新点赞状态
                if(feedBO.liked == true){
                    if(!tempFeedBo.liked){
                        tempFeedBo.liked = true;
                        tempFeedBo.expireTime = feedBO.expireTime;
                    }
                }else{
                    if(tempFeedBo.liked == true){
                        tempFeedBo.liked = false;
                        tempFeedBo.expireTime = feedBO.expireTime;
                    }
                }

                if(tagAdapter!=null){
                    tagAdapter.notifyItemRangeChanged(0, tagAdapter.getItemCount());
                    break;
                }
            }
        }
    }

    /**
     * Handles only the share button. It does nothing while the dialog is already added or when no
     * share info exists, and otherwise reuses or creates one dialog configured with source 526 and
     * share mode 0.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_right_img:
                if(shareDialog != null && shareDialog.isAdded()){
                    //不做操作
                }else if(shareVideoInfo != null){
                    if(shareDialog == null){
                        shareDialog = ShareDialogFragment.newInstance(526);
                    } else{
                        getSupportFragmentManager().beginTransaction().remove(shareDialog);
                    }

                    shareDialog.sourceType = 526;
                    shareDialog.shareMode = 0;
                    shareDialog.videoInfo = shareVideoInfo;
                    shareDialog.show(getSupportFragmentManager(), "ShareDialog");
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sets noMoreData from hasMore and marks the success state. It returns false only when a
     * ClassCastException is caught, and the caller then shows the failure state.
     */
    private boolean applyResultInfo(VideoListDownloadWrapper.MsgResultInfo resultInfo){
        try{
            noMoreData = !resultInfo.hasMore;
            tagAdapter.lastCardPosition = 1;
            tagAdapter.notifyItemRangeChanged(0, tagAdapter.getItemCount());
            return true;
        }catch(ClassCastException e){
            //服务器返回数据解析有误
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Handles only message 337, whose obj is a MsgResultInfo.
     */
    Handler messageHandler = new Handler() {
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if ((message.what == 337) && (message != null) && (message.obj != null)) {
                VideoListDownloadWrapper.MsgResultInfo resultInfo = (VideoListDownloadWrapper.MsgResultInfo) message.obj;

                // A null data payload clears the loading state but still falls through to the
                // result-code checks below; a network toast appears only for refreshes.
                if(resultInfo.data == null){
                    if(resultInfo.refresh){
                        NetworkToastHelper.getInstance().showNetworkErrorToast();
                    }
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                }

                if (resultInfo.resultCode == 1) {

                    if(applyResultInfo(resultInfo) == false){
                        //服务器返回数据解析有误
                        tagAdapter.lastCardPosition = 2;
                        tagAdapter.notifyItemRangeChanged(0, tagAdapter.getItemCount());
                        if(resultInfo.refresh){
                            NetworkToastHelper.getInstance().showNetworkErrorToast();
                        }
                    }

                    isLoading = false;
                    refreshLayout.setRefreshing(false);

                    //初始化分享视频的信息
                    shareVideoInfo = new VideoDataInfo("");

                    try {
                        FeedMessage.Result resultData = (FeedMessage.Result)resultInfo.data;
                        if(resultData.extraData != null){
                            JSONObject payLoadData = (JSONObject) resultData.extraData;
                            shareVideoInfo.infoProxy.access_userid(payLoadData.optString("uid"), 2);
                            shareVideoInfo.infoProxy.access_videocapture("http://www.livestream.example/images/logo.jpg", 2);
                            shareVideoInfo.infoProxy.access_title(getResources().getString(R.string.short_video_tag_first, tagName), 2);
                            shareVideoInfo.infoProxy.access_shareurl(payLoadData.optString("url"), 2);
                            shareVideoInfo.refreshFromProxy();
                            shareVideoInfo.isShopOpen = true;

                            // Reads shareUrl after refreshFromProxy has copied the proxy values
                            // in, so the button is visible exactly when the response gave a
                            // non-empty url.
                            if(TextUtils.isEmpty(shareVideoInfo.shareUrl)){
                                shareButton.setVisibility(View.GONE);
                            }else{
                                shareButton.setVisibility(View.VISIBLE);
                            }
                        }else{
                            shareVideoInfo = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        shareVideoInfo = null;
                    }
                } else {
                    // Any result code other than 1 shows the failure state and ends the load.
                    tagAdapter.lastCardPosition = 2;
                    tagAdapter.notifyItemRangeChanged(0, tagAdapter.getItemCount());
                    if(resultInfo.refresh){
                        NetworkToastHelper.getInstance().showNetworkErrorToast();
                    }
                    isLoading = false;
                    refreshLayout.setRefreshing(false);

                }

                // Runs after every 337 message, success or not, so the empty-result text tracks
                // the adapter's current item count.
                if(tagAdapter.getItemCount() == 0){
                    emptyResultView.setVisibility(View.VISIBLE);
                }else{
                    emptyResultView.setVisibility(View.GONE);
                }
            }
        }
    };
}
