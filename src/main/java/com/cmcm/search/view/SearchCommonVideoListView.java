/*
 * A search-page module showing a titled, horizontally scrolling row of videos plus a "more" area
 * that opens a fuller screen for that module. The constructor inflates the layout, sets up the
 * RecyclerView with a horizontal LinearLayoutManager and passes sourceType and displayType into
 * the adapter. Callers fill the public searchResult, moduleTitle and adapter. On a tap of the more
 * area, searchResult.resultType picks the screen to open and the search click to report.
 * getLiveInScreen lets the host collect the videos currently visible in the row.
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
import com.cmcm.homepage.view.card.activity.GenderVideoListActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.search.activity.HotLiveVideoListAct;
import com.cmcm.search.adapter.SearchCommonVideoListAdapter;
import com.cmcm.search.bean.SearchCommonResult;
import com.cmcm.search.decoration.HorizontalItemOffsetDecoration;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.RecyclerViewHelper;
import com.cmcm.user.topic.activity.TopicDetailActivity;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;
import com.live.royal.R;

import java.util.List;

public class SearchCommonVideoListView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private LinearLayout rootView;

    private View moreContainer;
    public TextView moduleTitle;
    private RecyclerView recyclerView;
    public SearchCommonVideoListAdapter adapter;

    private long lastClickTime;

    public SearchCommonResult searchResult;

    /**
     * sourceType goes to the adapter and to every screen launched from the more area; displayType
     * reaches only the adapter, as sourcePage.
     */
    private byte sourceType;
    private byte displayType;

    public SearchCommonVideoListView(@NonNull Context context, byte sourceType, byte displayType) {
        super(context);

        this.sourceType = sourceType;
        this.displayType = displayType;

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_search_common, this);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        // setOnClickListener(null) still makes the root clickable, so touches on its empty areas
        // are consumed here rather than passed to views behind it.
        rootView.setOnClickListener(null);
        moreContainer = findViewById(R.id.more_container);
        moreContainer.setOnClickListener(this);
        moduleTitle = (TextView) findViewById(R.id.module_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // With nested scrolling off, this horizontal row does not pass its scrolls to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalItemOffsetDecoration());
        adapter = new SearchCommonVideoListAdapter(this.context);
        adapter.sourceType = this.sourceType;
        adapter.sourcePage = this.displayType;

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Taps do nothing until a searchResult has been assigned.
        if (searchResult == null) {
            return;
        }

        if (view == moreContainer) {
            // If Commons.checkValue accepts the stored time the tap is dropped; otherwise the
            // current time is saved for the next check.
            if (Commons.checkValue(lastClickTime)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // resultType 2 opens the gender video list, 3 the hot live list and 4 a topic detail
            // page. Any other value opens and reports nothing, though lastClickTime has already
            // been updated.
            switch (searchResult.resultType) {
                case 2: {
                    GenderVideoListActivity.startForPage(this.context, this.sourceType);
                    SearchDataReporter.reportSearchClick(2, "4", "2", "", "");
                    break;
                }
                case 3: {
                    HotLiveVideoListAct.launch(this.context, this.sourceType);
                    String keyword = "5";
                    SearchDataReporter.reportSearchClick(2, keyword, "2", "", "");
                    break;
                }
                case 4: {
                    VideoTopicInfo videoTopicInfo = new VideoTopicInfo();
                    // For topic results the id comes from searchResult.total and the name from
                    // searchResult.keyword; for example total 42 and keyword "dance" open the
                    // detail page for id "42" named "dance".
                    videoTopicInfo.topicId = searchResult.total;
                    videoTopicInfo.topicName = searchResult.keyword;
                    TopicDetailActivity.start(context, String.valueOf(videoTopicInfo.topicId),
                            videoTopicInfo.topicName, sourceType);
                    // The click is reported only when the topic has a non-empty name.
                    if (!TextUtils.isEmpty(videoTopicInfo.topicName)) {
                        SearchDataReporter.reportSearchClick(2, videoTopicInfo.topicName, "2", "", "");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Replaces the adapter's click listener; nothing happens if the adapter is null.
     */
    public void setOnVideoClickListener(OnVideoClickListener videoClickListener) {
        if (adapter != null) {
            adapter.clickListener = videoClickListener;
        }
    }

    /**
     * Returns null while the view is detached, so callers must handle null. When attached, it
     * hands the RecyclerView and adapter.items to RecyclerViewHelper.collectVisibleVideos with the
     * argument 1.
     */
    public List<VideoDataInfo> getLiveInScreen() {
        if (recyclerView != null && adapter != null && isAttachedToWindow()) {
            return RecyclerViewHelper.collectVisibleVideos(recyclerView, adapter.items, 1);
        }
        return null;
    }
}
