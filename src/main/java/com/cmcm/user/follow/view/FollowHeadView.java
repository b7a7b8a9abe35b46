/*
 * Shows a horizontal strip of short videos at the top of the follow feed, plus a button that
 * auto-plays the first short video. The adapter is registered with VideoListDownloadWrapper as the
 * data listener for key "36". The view itself only handles paging: when scrolling stops on the
 * last item, and no load is running and hasMore is set, it asks the download wrapper for the next
 * page from HomePageDataMgr's lastPageId. The handler then clears the loading flag and updates
 * visibility and hasMore when message 103 arrives.
 */
package com.cmcm.user.follow.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.adapter.VideoFollowHeadAdapter;

import java.util.ArrayList;

public class FollowHeadView extends FrameLayout {
    private Context context;

    private RecyclerView recyclerView;

    public VideoFollowHeadAdapter adapter;

    private VideoListDownloadWrapper downloadWrapper;
    /**
     * Passed unchanged to the player launch; the adapter's cardStyle receives this view's cardType
     * and its cardMode receives cardStyle.
     */
    private byte cardType;
    private byte cardStyle;
    /**
     * Set before a page request and cleared only by the handler on message 103, so overlapping
     * requests are not sent.
     */
    private boolean loading;
    /**
     * Defaults to false, so no paging happens until a 103 result or outside code sets it to true.
     */
    public boolean hasMore;
    public FollowHeadView(@NonNull Context context, byte cardType, byte cardStyle) {
        super(context);
        this.cardType = cardType;
        this.cardStyle = cardStyle;

        downloadWrapper = new VideoListDownloadWrapper();
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_follow_user_head, this);
        auto_play_btn = findViewById(R.id.auto_play_btn);
        auto_play_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches only when the first short-video card for "36" exists, has at least one
                // video and that first video is non-null; otherwise the tap does nothing.
                ArrayList<CardDataBO> cardTypes = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.LIVE_ROOM, HomePageDataMgr.toShortVideoKey("36"));
                VideoDataInfo info = null;
                if(cardTypes != null && cardTypes.size() > 0){
                    CardDataBO cardDataBO = cardTypes.get(0);
                    if(cardDataBO != null && cardDataBO.videos.size() > 0){
                        info = cardDataBO.videos.get(0);
                        if(info != null) {
                            Intent intent = new Intent();
                            // The extra marks this player launch as an auto-play start.
                            intent.putExtra("extra_short_video_auto_play", true);
                            CMVideoPlayerFragment.launch(FollowHeadView.this.context, intent, info, downloadWrapper, null, 36, HomePageDataMgr.toShortVideoKey("36"), -1, null, null, cardType, cardStyle);
                        }
                    }
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rl_head_video);
        // Disabling nested scrolling keeps the horizontal list out of the parent's nested-scroll
        // handling.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, notifyDataSetChanged redraws without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new VideoFollowHeadAdapter(this.context, downloadWrapper);
        adapter.cardStyle = this.cardType;
        adapter.cardMode = this.cardStyle;
        VideoListDownloadWrapper.addDataListener("36", adapter);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once the list rests on its last item
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    // Index of the last item: 10 items give 9, so loading starts when item 9 is
                    // the last visible one. With no items both values are -1, so an empty list
                    // that comes to rest also triggers a load if hasMore is set.
                    int totalCount = recyclerView.getLayoutManager().getItemCount() - 1;
                    if(lastItem == totalCount){
                        if(!loading && hasMore){
                            loading = true;
                            // The result is expected back on messageHandler as message 103.
                            downloadWrapper.loadFollowShortHead(messageHandler, HomePageDataMgr.getInstance().lastPageId);
                        }
                    }
                }
            }
        });
    }

    public View auto_play_btn;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            // Messages are dropped when the context is not a live BaseActivity; in that case
            // loading is left unchanged.
            if (!(context instanceof BaseActivity) || ((BaseActivity)context).isFinishing() || ((BaseActivity)context).isDestroyed()) {
                return;
            }
            switch(msg.what){
                case 103:{
                    if(msg != null && msg.obj != null){
                        try{
                            VideoListDownloadWrapper.MsgResultInfo resultInfo = (VideoListDownloadWrapper.MsgResultInfo)msg.obj;
                            // When data arrives the list is shown, hasMore is taken from the
                            // result and the adapter refreshes. Without data the list is hidden
                            // only if the home page holds no "36" cards, and paging stops.
                            if(resultInfo.hasData) {
                                recyclerView.setVisibility(VISIBLE);
                                hasMore = resultInfo.hasMore;
                                adapter.notifyDataSetChanged();
                            }else{
                                ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "36");
                                if(cards == null || (cards != null && cards.size() <= 0))
                                    recyclerView.setVisibility(GONE);
                                hasMore = false;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            // Runs for every 103 message that carries an object, even if the cast
                            // fails, so a bad result does not block later loads.
                            loading = false;
                        }
                    }else{
                        loading = false;
                    }
                    break;
                }
            }
        }
    };

}
