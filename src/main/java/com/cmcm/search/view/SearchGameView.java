/*
 * A search-page module for game videos: a topic title, a horizontal RecyclerView of game cards and
 * a "more" area. Construction matches the common video list view, except that sourceType and
 * displayType reach the adapter as tabType and subTabType. A tap on the more area reads the public
 * searchResult. It then opens either the game video list, for resultType 1, or a game topic page
 * built from the result's total and keyword, and reports the click. getLiveInScreen collects
 * visible entries from adapter.cardList while the view is attached.
 */
package com.cmcm.search.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.Commons;
import com.cmcm.record.game.GameVideoListActivity;
import com.cmcm.search.adapter.SearchGameAdapter;
import com.cmcm.search.bean.SearchCommonResult;
import com.cmcm.search.decoration.HorizontalItemOffsetDecoration;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.RecyclerViewHelper;
import com.cmcm.user.tag.GameTopicAct;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;
import com.live.royal.R;

import java.util.List;

public class SearchGameView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private LinearLayout rootView;


    private View moreContainer;
    public TextView topicName;
    private RecyclerView recyclerView;
    public SearchGameAdapter adapter;

    /**
     * Holds the time of the last accepted tap on the more area, checked through
     * Commons.checkValue.
     */
    private long lastClickTime;

    /**
     * Must be assigned before the more area can be tapped, because onClick reads it directly.
     */
    public SearchCommonResult searchResult;

    private byte sourceType;
    private byte displayType;

    public SearchGameView(@NonNull Context context, byte sourceType, byte displayType) {
        super(context);

        this.sourceType = sourceType;
        this.displayType = displayType;

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_search_game, this);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        rootView.setOnClickListener(null);
        moreContainer = findViewById(R.id.more_container);
        moreContainer.setOnClickListener(this);
        topicName = (TextView) findViewById(R.id.topic_name);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalItemOffsetDecoration());
        adapter = new SearchGameAdapter(this.context);
        adapter.tabType = this.sourceType;
        adapter.subTabType = this.displayType;

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view == moreContainer) {
            // When Commons.checkValue accepts the stored time the tap is ignored; otherwise the
            // current time is recorded.
            if (Commons.checkValue(lastClickTime)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // resultType 1 opens the game video list with the page argument 1; every other
            // resultType is handled as a game topic.
            if (searchResult.resultType == 1) {
                GameVideoListActivity.startWithPage(context, 1, this.sourceType);
                SearchDataReporter.reportSearchClick(2, "3", "2", "", "");
            } else {
                VideoTopicInfo videoTopicInfo = new VideoTopicInfo();
                // The topic id is searchResult.total and the name is searchResult.keyword; total 7
                // and keyword "chess" open topic 7 named "chess".
                videoTopicInfo.topicId = searchResult.total;
                videoTopicInfo.topicName = searchResult.keyword;
                GameTopicAct.start(context, videoTopicInfo, this.sourceType);
                // The click is reported only when a keyword is present, and the keyword itself is
                // the reported value.
                if (!TextUtils.isEmpty(searchResult.keyword)) {
                    SearchDataReporter.reportSearchClick(2, searchResult.keyword, "2", "", "");
                }
            }
        }
    }

    public void setOnVideoClickListener(OnVideoClickListener videoClickListener) {
        if (adapter != null) {
            adapter.videoClickListener = videoClickListener;
        }
    }

    /**
     * Returns null when detached; otherwise passes adapter.cardList and the RecyclerView to
     * collectVisibleVideos with the argument 1.
     */
    public List<VideoDataInfo> getLiveInScreen() {
        if (recyclerView != null && adapter != null && isAttachedToWindow()) {
            return RecyclerViewHelper.collectVisibleVideos(recyclerView, adapter.cardList, 1);
        }
        return null;
    }
}
