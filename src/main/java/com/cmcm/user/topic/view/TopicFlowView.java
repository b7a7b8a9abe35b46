/*
 * Shows a card with a topic name, a flow of topics and a "more" entry, and turns taps on them into
 * subscribe calls, page navigation and tracer reports. The constructor sets this view as its
 * TopicFlowController's listener, so taps on flow items come back to onFlowItemClick. The public
 * topicList and cardData fields are read only when a click arrives, and cardData.index chooses the
 * page, action and position codes sent to the report. Follow state changes reach the list through
 * EventBus TopicSubscribeEvents while the view is attached, and each match rebinds the flow layout
 * through the controller.
 */
package com.cmcm.user.topic.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.hostTag.FlowHostTagOneLayout;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.controller.TopicDataController;
import com.cmcm.user.topic.controller.TopicFlowController;
import com.cmcm.user.topic.event.TopicSubscribeEvent;
import com.cmcm.user.topic.listener.TopicFlowListener;
import com.cmcm.user.topic.util.TopicUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TopicFlowView extends FrameLayout implements View.OnClickListener, TopicFlowListener {

    public List<TopicVideoInfo> topicList = new ArrayList<>();
    public TopicFlowController controller;
    public FlowHostTagOneLayout flowLayout;
    public Context context;
    public TextView topicNameView;
    private View moreContainer;
    public CardDataBO cardData;
    /**
     * Shared by the item and "more" handlers, so a tap on one also throttles the other through
     * CommonsSDK.isRecentTime.
     */
    private long lastClickTime;

    public TopicFlowView(@NonNull Context context) {
        super(context);
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.view_topic_flow, this);

        topicNameView = findViewById(R.id.topic_name_tv);
        moreContainer = findViewById(R.id.more_container);
        moreContainer.setOnClickListener(this);
        flowLayout = findViewById(R.id.topic_flow_layout);

        controller = new TopicFlowController();
        controller.listener = this;
    }

    @Override
    public final void onFlowItemClick(View view, int pos) {
        if (pos < 0 || pos >= topicList.size()) {
            return;
        }
        if (CommonsSDK.isRecentTime(lastClickTime)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        TopicVideoInfo video = topicList.get(pos);
        if (video == null) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.topic_check_status_iv) {
            //关注/取消关注
            int subscribe = video.isFollow == 1 ? 0 : 1;
            // The loading indicator and the subscribe call are made only when the host is a
            // BaseActivity. Otherwise only the report below can happen.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showLoading();
                TopicDataController.subscribeTopic(video.topicId, subscribe, new AsyncActionCallback() {

                    @Override
                    public void onResult(int i, Object o) {
                        ((BaseActivity) context).mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (!isActivityAlive()) {
                                    return;
                                }
                                ((BaseActivity) context).hideLoading();
                            }
                        });
                    }
                });
            }
            if (cardData == null) {
                return;
            }
            int pageType = 1;
            int action = 0;
            int positionType = 0;
            // Indexes that are not listed fall through with page 1, action 0 and position 0, and a
            // report is still sent. For example, index 1047 with subscribe 1 gives page 2, action
            // 203 and position 202.
            switch (cardData.index) {
                case 1050: {
                    pageType = 1;
                    action = subscribe == 1 ? 103 : 104;
                }
                break;
                case 1047: {
                    pageType = 2;
                    action = subscribe == 1 ? 203 : 204;
                    positionType = 202;
                }
                break;
                case 1051: {
                    pageType = 2;
                    action = subscribe == 1 ? 203 : 204;
                    positionType = 201;
                }
                break;
                default:
                    break;
            }
            // 上报
            TopicUtil.reportTopicPageAction(pageType, action, video.topicId, "0", positionType, 0, "0");
        } else if (viewId == R.id.topic_content_tv) {
            //点击单条话题
            int sourceType = 0;
            // A null cardData also takes the else branch, so the detail page still opens with
            // source 2. Only the report below is skipped.
            if (cardData != null && cardData.index == 1050) {
                sourceType = 1;
            } else {
                sourceType = 2;
            }
            CalvaTraClient.getInstance().liveInterface.openTopicDetail(context, video.topicId, video.topicName, (byte) sourceType);
            if (cardData == null) {
                return;
            }
            // 上报
            int pageType = 1;
            int positionType = 0;
            int action = 0;
            // Same index mapping as the subscribe branch, but a tap on the item itself uses action
            // 102 on page 1 and action 202 on page 2.
            switch (cardData.index) {
                case 1050: {
                    pageType = 1;
                    action = 102;
                }
                break;
                case 1047: {
                    pageType = 2;
                    positionType = 202;
                    action = 202;
                }
                break;
                case 1051: {
                    pageType = 2;
                    positionType = 201;
                    action = 202;
                }
                default:
                    break;
            }
            TopicUtil.reportTopicPageAction(pageType, action, video.topicId, "0", positionType, 0, "0");
        }
    }

    /**
     * 更多
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (cardData == null) {
            return;
        }
        if (CommonsSDK.isRecentTime(lastClickTime)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        int pageType = 1;
        int action = 0;
        int positionType = 0;

        switch (cardData.index) {
            case 1051: {
                CalvaTraClient.getInstance().liveInterface.openTopicList(context, 2);
                pageType = 2;
                action = 205;
                positionType = 201;
            }
            break;
            case 1047: {
                CalvaTraClient.getInstance().liveInterface.openTopicList(context, 2);
                pageType = 2;
                action = 205;
                positionType = 202;
            }
            break;
            case 1050: {
                CalvaTraClient.getInstance().liveInterface.openTopicList(context, 1);
                pageType = 1;
                action = 105;
            }
            break;
            default:
                CalvaTraClient.getInstance().liveInterface.openTopicList(context, 2);
                break;
        }
        // The report's topicid field carries every shown id joined by commas. An empty list skips
        // the report, but the list page has already been opened.
        String topicids = TopicUtil.joinTopicIds(topicList);
        if (!TextUtils.isEmpty(topicids)) {
            TopicUtil.reportTopicPageAction(pageType, action, topicids, "0", positionType, 0, "0");
        }
    }

    private boolean isActivityAlive() {
        // A host that is not a BaseActivity counts as not alive; it is used by the event handler
        // and the subscribe callback.
        if (!(context instanceof BaseActivity)) {
            return false;
        }
        return !((BaseActivity) context).isFinishing() && !((BaseActivity) context).isDestroyed();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(TopicSubscribeEvent event) {
        // Also works as a host check, because isActivityAlive requires a BaseActivity host.
        if (!isActivityAlive()) {
            return;
        }
        // An empty list is skipped, because there is nothing to update or rebind.
        if (event == null || topicList.isEmpty()) {
            return;
        }
        String topicId = event.topicId;
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        int subscribe = event.subscribeState;

        // Only the first entry with a matching id is updated before the loop breaks, and the whole
        // list is then rebound. For example, event id "5" with state 1 marks that topic followed
        // and redraws the flow.
        for (int index = 0; index < topicList.size(); index++) {
            TopicVideoInfo info = topicList.get(index);
            if (info == null) {
                continue;
            }
            if (TextUtils.equals(topicId, info.topicId)) {
                info.isFollow = subscribe;

                if (controller != null) {
                    controller.bindTopics(topicList, flowLayout, context);
                }
                break;
            }
        }
    }
}
