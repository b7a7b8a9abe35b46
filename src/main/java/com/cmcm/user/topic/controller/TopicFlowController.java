/*
 * Fills a container with pill-shaped topic chips, one per topic, each showing a follow-state icon
 * and the topic name with a hash prefix. Clicking either the icon or the text forwards the clicked
 * view and the topic's list index to the listener. bindTopics clears the container first, so
 * calling it again replaces the chips instead of appending to them. The listener is read at click
 * time, so it may be set after binding, and while it is null clicks do nothing.
 */
package com.cmcm.user.topic.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.listener.TopicFlowListener;
import com.cmcm.user.topic.util.TopicUtil;

import java.util.List;

public class TopicFlowController {
    public TopicFlowListener listener;

    public final void bindTopics(List<TopicVideoInfo> topics, ViewGroup container, Context context) {
        if (topics == null || container == null || context == null) {
            return;
        }
        // Clearing first makes rebinding idempotent for the same list.
        container.removeAllViews();
        for (int i = 0; i < topics.size(); i++) {
            addTopicView(i, topics.get(i), container, context);
        }
    }

    /**
     * A null topic is skipped, but positions still follow the list index; for [A, null, C], C's
     * chip reports position 2 even though it is the second chip.
     */
    private void addTopicView(final int position, TopicVideoInfo info, ViewGroup container,
            Context context) {
        if (info == null || container == null || context == null) {
            return;
        }

        // 创建圆角
        GradientDrawable gradientDrawable = new GradientDrawable();
        //设置四个角的弧度
        float radius = DimenUtils.dpToPx(18.0F);
        // An 18dp radius on a 36dp-high chip is half its height, which gives fully rounded ends.
        gradientDrawable.setCornerRadius(radius);
        //设置填充的颜色
        gradientDrawable.setColor(Color.parseColor(info.color));


        // Inflating with a null parent drops the root's XML layout params, so explicit params are
        // set just below.
        View v = LayoutInflater.from(ApplicationDelegate.c()).inflate(R.layout.view_item_topic_content, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DimenUtils.dpToPx(36.0F));
        v.setLayoutParams(lp);
        v.setBackground(gradientDrawable);

        ImageView checkView = (ImageView) v.findViewById(R.id.topic_check_status_iv);
        // Both listeners report the clicked view, so the listener can tell an icon click from a
        // text click.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFlowItemClick(v, position);
                }
            }
        });

        final TextView contentView = (TextView) v.findViewById(R.id.topic_content_tv);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFlowItemClick(v, position);
                }
            }
        });
        // Only isFollow == 1 shows the following icon; any other value shows the unfollow icon.
        if (info.isFollow == 1) {
            checkView.setImageDrawable(ApplicationDelegate.c().getResources().getDrawable(R.drawable.topic_following));
        } else {
            checkView.setImageDrawable(ApplicationDelegate.c().getResources().getDrawable(R.drawable.topic_unfollow));
        }
        contentView.setText(TopicUtil.addHashPrefix(info.topicName));

        container.addView(v);
    }
}
