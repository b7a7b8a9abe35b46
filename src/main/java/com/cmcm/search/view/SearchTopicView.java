/*
 * Shows a horizontal strip of topic cards in search results, with a "more" entry that opens the
 * topic list screen. The constructor inflates the layout and attaches a SearchTopicAdapter to a
 * horizontal RecyclerView. Callers fill the public adapter, topics and cardData fields from
 * outside. A tap on the more container is debounced through lastClickTime. It then opens the topic
 * list in a mode chosen from cardData.index and reports the joined topic ids when there are any.
 */
package com.cmcm.search.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.search.adapter.SearchTopicAdapter;
import com.cmcm.search.decoration.HorizontalItemOffsetDecoration;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.util.TopicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索话题view
 */
public class SearchTopicView extends LinearLayout implements View.OnClickListener {
    /**
     * Context given to the constructor; it is used for inflation, the layout manager, the adapter
     * and opening the topic list.
     */
    private Context hostContext;
    public TextView moduleTitle;//模块标题
    private LinearLayout rootView;//根容器
    private RecyclerView recyclerView;//横向列表
    private View moreContainer;//查看更多入口

    public SearchTopicAdapter adapter;
    /**
     * Topics shown in the strip; onClick joins their ids for the report, and when the joined
     * string is empty no report is sent.
     */
    public List<TopicVideoInfo> topics = new ArrayList<>();//话题资源

    /**
     * Card this view belongs to. While it is null onClick does nothing, and its index picks the
     * topic list mode.
     */
    public CardDataBO cardData;

    public View topDivider;

    /**
     * Time of the last accepted tap in milliseconds. It is compared through
     * CommonsSDK.isRecentTime so that repeated taps are ignored.
     */
    private long lastClickTime;


    public SearchTopicView(Context context) {
        super(context);
        hostContext = context;
        LayoutInflater.from(hostContext).inflate(R.layout.view_search_topic, this);
        initView();
    }

    private void initView(){
        rootView = (LinearLayout) findViewById(R.id.root_view);
        rootView.setOnClickListener(null);
        moreContainer = findViewById(R.id.more_container);
        // Only the more container has this view as its click listener, so onClick runs only for
        // taps on that entry.
        moreContainer.setOnClickListener(this);
        moduleTitle = (TextView) findViewById(R.id.module_tv);
        topDivider = findViewById(R.id.top_divider_line);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Nested scrolling is turned off so the horizontal list does not join a parent's vertical
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new HorizontalItemOffsetDecoration());
        adapter = new SearchTopicAdapter(hostContext);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if(v == null || cardData == null){
            return;
        }
        // A tap too close to the previous accepted one is dropped, and the timestamp is updated
        // only for accepted taps.
        if(CommonsSDK.isRecentTime(lastClickTime)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Index 1050 opens the topic list in mode 1; any other index opens it in mode 2.
        if(cardData.index == 1050){
            CalvaTraClient.getInstance().liveInterface.openTopicList(hostContext, 1);
        }else{
            CalvaTraClient.getInstance().liveInterface.openTopicList(hostContext, 2);
        }
        // The page action is reported after the list has been opened, and only when at least one
        // topic id was joined.
        String topicIdsStr = TopicUtil.joinTopicIds(topics);
        if(TextUtils.isEmpty(topicIdsStr)){
            return;
        }
        TopicUtil.reportTopicPageAction(1, 105, topicIdsStr, "0", 0, 0, "0");
    }
}
