/*
 * One threshold row of a daily spending activity. It has a TimeBaseView marker labelled with the
 * threshold in thousands, a receive button and a row of gifts. setData picks one of three states
 * by comparing castValue with item.taskProgress and item.taskCompleted, then reports the state
 * shown through DailyConsumerReport. castValue and activityId are read inside setData, so
 * setCastValue and setActivityId must come before it. Clicks on the receive button go to
 * OnReceiveListerner and are reported as well.
 */
package com.cmcm.market.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.market.bean.DailyConsumerGiftBean;
import com.cmcm.market.bean.DailyConsumerTaskItem;
import com.cmcm.market.infoc.DailyConsumerReport;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerFrescoImage;
import com.live.royal.R;

public class DailyConsumerTaskView extends RelativeLayout implements View.OnClickListener {

    //是否已经绘制好布局
    private boolean initialized;

    //标记底部的线是否被选中
    private boolean bottomLineSelected;

    private LinearLayout giftsContainer;

    private TimeBaseView timeBaseView;

    private TextView receiveButton;

    private LayoutInflater inflater;

    //当做基准的流水值
    private long castValue;

    //是否当前是最后一项，是的话，底部横线不显示
    private boolean end;

    private OnReceiveListerner listener;

    //限制是否结束了
    public boolean limitOver;

    private DailyConsumerTaskItem item;

    private String activityId;

    /**
     * Selects or clears the top line, bottom line and time text together, then reapplies the
     * stored bottomLineSelected. The bottom line therefore ends up as last set by
     * setBottomLineSelected: setLimitOver(true) with a stored false leaves it unselected.
     */
    public void setLimitOver(boolean limitOver) {
        this.limitOver = limitOver;
        if (this.limitOver) {
            timeBaseView.setTopLineSelected(true);
            timeBaseView.setBottomLineSelected(true);
            timeBaseView.setTimeText(null, true);
        } else {
            timeBaseView.setTopLineSelected(false);
            timeBaseView.setBottomLineSelected(false);
            timeBaseView.setTimeText(null, false);
        }
        setBottomLineSelected(bottomLineSelected);
    }

    /**
     * Remembered so that setLimitOver can restore it after changing both lines.
     */
    public void setBottomLineSelected(boolean selected) {
        bottomLineSelected = selected;
        this.timeBaseView.setBottomLineSelected(selected);
    }

    public DailyConsumerTaskItem getData() {
        return item;
    }

    public void setCastValue(long castValue) {
        this.castValue = castValue;
    }

    /**
     * The item is stored even when the row is not laid out yet; the guard below only skips
     * drawing.
     */
    public void setData(DailyConsumerTaskItem item) {
        this.item = item;

        if (!initialized || this.item == null) {
            return;
        }

        // The disabled state below never removes the listener, so it is cleared here; only the
        // enabled state attaches it again.
        receiveButton.setOnClickListener(null);

        // Integer division drops the remainder: 25500 shows "25K", 500 shows "0K", and 0 shows
        // "0". The label is highlighted once castValue reaches taskProgress.
        this.timeBaseView.setTimeText(this.item.taskProgress == 0 ? "0" : String.valueOf(this.item.taskProgress
                / 1000) + "K", this.castValue >= this.item.taskProgress);

        // A completed task shows "received" on a disabled button and reports 2. A reached
        // threshold enables "receive" and reports 1. Otherwise "receive" stays disabled and 3 is
        // reported. Exceptions from reporting are swallowed so the row still draws.
        if (this.item.taskCompleted) {
            this.receiveButton.setText(R.string.time_limit_activity_button_received);
            setReceiveButtonEnabled(false);
            setLimitOver(true);
            try {
                DailyConsumerReport.Companion.reportButtonShow(2, castValue, this.item.taskProgress,
                        activityId, this.item.taskName);
            } catch (Exception e) {
            }
        } else if (castValue >= this.item.taskProgress) {
            this.receiveButton.setText(R.string.time_limit_activity_button_receive);
            setReceiveButtonEnabled(true);
            setLimitOver(true);
            try {
                DailyConsumerReport.Companion.reportButtonShow(1, castValue, this.item.taskProgress,
                        activityId, this.item.taskName);
            } catch (Exception e) {
            }
        } else {
            this.receiveButton.setText(R.string.time_limit_activity_button_receive);
            setReceiveButtonEnabled(false);
            setLimitOver(false);
            try {
                DailyConsumerReport.Companion.reportButtonShow(3, castValue, this.item.taskProgress,
                        activityId, this.item.taskName);
            } catch (Exception e) {
            }
        }

        // Cleared first so that repeated setData calls do not stack duplicate gift views; a null
        // giftList leaves the row empty.
        giftsContainer.removeAllViews();

        if (this.item.giftList == null) {
            return;
        }

        for (DailyConsumerGiftBean bean : this.item.giftList) {
            View giftItem = inflater.inflate(R.layout.layout_activity_gif_item, null);
            ServerFrescoImage giftIcon = (ServerFrescoImage) giftItem.findViewById(R.id.gift_icon_imageview);
            TextView giftCount = (TextView) giftItem.findViewById(R.id.gift_count_tv);
            TextView giftDesc = (TextView) giftItem.findViewById(R.id.gift_desc_tv);
            // The bean fields are used as written: giftName is the image address and giftId the
            // number after "x".
            giftIcon.displayImage(Uri.parse(bean.giftName), null);
            giftCount.setText("x" + String.valueOf(bean.giftId));
            LowMemImageView giftDescIcon = (LowMemImageView) giftItem.findViewById(R.id.gift_desc_iv);

            // giftCount 0 or 5 shows the coin icon with giftPrice in gold; any other value hides
            // the icon and shows giftIconUrl in grey.
            if (bean.giftCount == 0 || bean.giftCount == 5) {
                giftDescIcon.setVisibility(View.VISIBLE);
                giftDescIcon.setBackgroundResource(R.drawable.com_coin);
                giftDesc.setTextColor(0xffffc714);
                giftDesc.setText(String.valueOf(bean.giftPrice));
            } else {
                giftDescIcon.setVisibility(View.GONE);
                giftDesc.setTextColor(0xff999999);
                giftDesc.setText(bean.giftIconUrl);
            }

            giftsContainer.addView(giftItem);
        }
    }

    public DailyConsumerTaskView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_daily_consumer_task, this);
        timeBaseView = (TimeBaseView) findViewById(R.id.time_base);
        receiveButton = (TextView) findViewById(R.id.daily_consumer_task_receive_btn);
        giftsContainer = (LinearLayout) findViewById(R.id.daily_consumer_task_gifs_container);
        // Set only after the three views are found, which happens in the constructor, so setData
        // draws on any constructed view.
        initialized = true;
    }

    /**
     * 设置领取按钮是否可以点击
     *
     * @param enabled
     */
    public void setReceiveButtonEnabled(boolean enabled) {
        // Only the enabled branch attaches this view as the click listener; the disabled branch
        // just turns clicking off.
        if (enabled) {
            receiveButton.setTextColor(getContext().getResources().getColor(R.color.white));
            receiveButton.setBackgroundResource(R.drawable.pink_button_bg_radius_33);
            receiveButton.setClickable(true);
            receiveButton.setOnClickListener(this);
        } else {
            receiveButton.setTextColor(getContext().getResources().getColor(R.color.text_gray));
            receiveButton.setBackgroundResource(R.drawable.gray_button_bg_radius_33);
            receiveButton.setClickable(false);
        }
    }

    /**
     * The last row hides its bottom connecting line.
     */
    public void setIsEnd(boolean theEnd) {
        end = theEnd;
        if (end) {
            this.timeBaseView.setBottomLineVisibility(View.GONE);
        } else {
            this.timeBaseView.setBottomLineVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.daily_consumer_task_receive_btn) {//领取按钮
            // The listener is called before the click is reported, and reporting errors are
            // swallowed.
            if (item == null) {
                return;
            }
            if (null != listener) {
                listener.onReceive(this, item);
            }
            try {
                DailyConsumerReport.Companion.reportClick(castValue, item.taskProgress, activityId,
                        item.taskName, 1);
            } catch (Exception e) {
            }
        }
    }

    public void setOnReceiveClickListerner(OnReceiveListerner listerner) {
        this.listener = listerner;
    }

    public interface OnReceiveListerner {
        void onReceive(DailyConsumerTaskView view, DailyConsumerTaskItem item);
    }

    /**
     * Passed to every show and click report, so set it before setData.
     */
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
