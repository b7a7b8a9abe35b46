/*
 * Shows one topic as a header name above a horizontal, non-nested-scrolling RecyclerView whose
 * items come from a TopicVideoHorizontalScrollAdapter built in the constructor. Callers fill
 * topicInfo and pageType and give the adapter its data. A tap on the "more" container opens that
 * topic's detail page and sends a topic report, both using a page code derived from pageType.
 */
package com.cmcm.user.topic.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.homepage.view.card.PageShowListener;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.search.decoration.HorizontalItemOffsetDecoration;
import com.cmcm.user.topic.adapter.TopicVideoHorizontalScrollAdapter;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.util.TopicUtil;

public class TopicVideoHorizontalScrollView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private ConstraintLayout rootView;
    private RecyclerView recyclerView;

    public TopicVideoInfo topicInfo;
    public TextView topicNameView;
    /**
     * Holds the caller's card type. Only 1048 is checked, and any other value leads to the page-4
     * codes on click.
     */
    public int pageType;
    private View moreContainer;
    public TopicVideoHorizontalScrollAdapter adapter;
    public PageShowListener pageShowListener;
    private long lastClickTime;

    public TopicVideoHorizontalScrollView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.topic_follow_video_list, this);
        rootView = findViewById(R.id.root_view);
        // On Android, setting even a null click listener makes the view clickable, so taps on the
        // root are consumed with no action.
        rootView.setOnClickListener(null);
        moreContainer = findViewById(R.id.more_container);
        moreContainer.setOnClickListener(this);
        topicNameView = findViewById(R.id.topic_name_tv);

        recyclerView = findViewById(R.id.recycler_view);
        // The list does not take part in nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new HorizontalItemOffsetDecoration());

        adapter = new TopicVideoHorizontalScrollAdapter(this.context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == null || topicInfo == null) {
            return;
        }
        // Only the "more" container is wired to this listener. The check ignores any other view
        // passed in, and a missing topicInfo also stops the click before the throttle.
        if (view != moreContainer) {
            return;
        }
        if (CommonsSDK.isRecentTime(lastClickTime)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int pageType = 0;
        int action = 0;
        // For example, pageType 1048 gives page 2 and action 205, and every other value gives page
        // 4 and action 402. The same page code is passed as the source byte when opening the
        // detail page.
        if (this.pageType == 1048) {
            pageType = 2;
            action = 205;
        } else {
            pageType = 4;
            action = 402;
        }
        CalvaTraClient.getInstance().liveInterface.openTopicDetail(context, topicInfo.topicId, topicInfo.topicName, (byte) pageType);
        TopicUtil.reportTopicPageAction(pageType, action, topicInfo.topicId, "0", 0, 0, "0");
    }

    public void setPageShowListener(PageShowListener pageShowListener) {
        this.pageShowListener = pageShowListener;
    }
}
