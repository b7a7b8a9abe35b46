/*
 * Draws one entry of the trivia schedule timeline: the day, the start time and the prize amount,
 * with a dot and connecting lines. The package-level fields highlighted, position and count must
 * be set before setData, because they decide text sizes, which lines show and which colors are
 * used. The three colors are read once from the application context when the class loads and are
 * shared by every instance.
 */
package com.cmcm.game.trivia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cm.common.common.BaseUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.dynamic.view.widget.GradientTextView;
import com.cmcm.game.trivia.data.TriviaTimeLineData;
import com.cmcm.livesdk.R;

public class TriviaTimeLineView extends LinearLayout {
    private GradientTextView dayText;
    private GradientTextView timeText;
    private GradientTextView moneyText;
    private View pointImage;//时间轴原点
    private View leftLine;
    private View rightLine;
    private View pointLayout;

    private Context context;

    /**
     * Set by the owner before setData. Highlighted entries use larger text and hide the dot row.
     */
    boolean highlighted = false;
    int position = 0;
    int count = 0;

    private static int leftColor;
    private static int rightColor;
    private static int chatMsgColor;

    static {
        // Loaded at class initialization through the application context, so they are shared by
        // all instances.
        leftColor = ApplicationDelegate.getContext().getResources().getColor(R.color.color_trivia_timeline_left);
        rightColor = ApplicationDelegate.getContext().getResources().getColor(R.color.color_trivia_timeline_right);
        chatMsgColor = ApplicationDelegate.getContext().getResources().getColor(R.color.chat_msg_color);
    }

    public TriviaTimeLineView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_timeline_trivia, this);

        dayText = (GradientTextView) findViewById(R.id.tv_timeline_day);
        // The day label is partly transparent on every entry.
        dayText.setAlpha(0.6f);
        moneyText = (GradientTextView) findViewById(R.id.tv_timeline_money);
        timeText = (GradientTextView) findViewById(R.id.tv_timeline_time);
        pointImage = findViewById(R.id.img_point);
        leftLine = findViewById(R.id.line_left);
        rightLine = findViewById(R.id.line_right);
        pointLayout = findViewById(R.id.layout_timeline_point);
    }


    /**
     * Takes startAt in seconds and uses moneyUnitText and money from the data. The rest of the
     * styling comes from the highlighted, position and count fields.
     */
    void setData(final TriviaTimeLineData data) {
        if (highlighted) {//高亮展示
            dayText.setTextSize(16);
            moneyText.setTextSize(20);
            timeText.setTextSize(30);
            pointLayout.setVisibility(GONE);
        } else {
            dayText.setTextSize(14);
            moneyText.setTextSize(16);
            timeText.setTextSize(20);
            pointLayout.setVisibility(VISIBLE);
            // The first entry hides its left line and uses the red dot, and the last entry hides
            // its right line. If count is 1, position 0 takes the first branch, so its right line
            // stays visible.
            if (position == 0) {
                leftLine.setVisibility(INVISIBLE);
                rightLine.setVisibility(VISIBLE);
                pointImage.setBackgroundResource(R.drawable.red_dot_timeline_10);
            } else if (position == count - 1) {
                rightLine.setVisibility(INVISIBLE);
                leftLine.setVisibility(VISIBLE);
                pointImage.setBackgroundResource(R.drawable.white_dot_10);
            } else {
                leftLine.setVisibility(VISIBLE);
                rightLine.setVisibility(VISIBLE);
                pointImage.setBackgroundResource(R.drawable.white_dot_10);
            }
        }

        //第一项文字颜色渐变
        if (position == 0) {
            dayText.setGradientColors(leftColor, rightColor);
            moneyText.setGradientColors(leftColor, rightColor);
            timeText.setGradientColors(leftColor, rightColor);
        } else {
            dayText.setGradientColors(chatMsgColor, chatMsgColor);
            moneyText.setGradientColors(chatMsgColor, chatMsgColor);
            timeText.setGradientColors(chatMsgColor, chatMsgColor);
        }

        // Compares startAt in milliseconds with the current time. The same day shows "today", the
        // isPreviousDay match shows the tomorrow string, and any other day shows the formatted
        // month and day.
        String showDay =
                BaseUtils.isSameDay(data.startAt * 1000L, System.currentTimeMillis()) ? ApplicationDelegate
                        .getContext().getString(R.string.today) :
                        BaseUtils.isPreviousDay(data.startAt * 1000L,
                                System.currentTimeMillis()) ? ApplicationDelegate.getContext().getString
                                (R.string.trivia_entrance_tomorrow) : TimeUtil.formatMonthDay(data
                                .startAt);

        dayText.setText(showDay);

        timeText.setText(TimeUtil.formatClock(data.startAt));

        String moneyText = "";
        // Amounts below 10,000,000 are shown in full, so 9,999,999 appears as is. From 10,000,000
        // up, the amount is divided by one million and followed by "M".
        if (data.money < 10000000) {//<1000W展示完整数值
            moneyText = data.moneyUnitText + String.valueOf(data.money);
        } else {//>=1000W以M为单位展示
            moneyText = data.moneyUnitText + data.money / (1000 * 1000) + "M";
        }
        this.moneyText.setText(moneyText);
    }

}
