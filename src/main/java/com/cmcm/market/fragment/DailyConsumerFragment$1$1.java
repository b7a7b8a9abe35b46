package com.cmcm.market.fragment;

import android.text.TextUtils;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.market.bean.ActivityBannerItem;
import com.cmcm.market.bean.DailyConsumerTaskItem;
import com.cmcm.market.model.DailyConsumerInfoMessage;
import com.cmcm.market.view.DailyConsumerTaskView;

/**
 * Applies the loaded daily-spend info to the views on the UI thread.
 */
final class DailyConsumerFragment$1$1 implements Runnable
{
    DailyConsumerFragment$1$1(DailyConsumerFragment$1 parent, DailyConsumerInfoMessage.Result result)
    {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public final void run()
    {
        // Skipped once the fragment is detached, since the view fields may no longer be usable.
        if (result == null || !parent.fragment.isAdded())
        {
            return;
        }
        // Stored first because the red-dot count and reports compare against it.
        parent.fragment.castValue = result.value;
        parent.fragment.pageTitle = result.introduce;
        if (result.banners != null && result.banners.size() > 0)
        {
            ActivityBannerItem activitybanneritem = (ActivityBannerItem)result.banners.get(0);
            // Only the first banner is used; its bannerTitle field is loaded as the image and
            // bannerUrl becomes the click target.
            if (activitybanneritem != null && !TextUtils.isEmpty(activitybanneritem.bannerTitle))
            {
                parent.fragment.topImage.setVisibility(0);
                parent.fragment.topImage.loadImageKeepRatio(activitybanneritem.bannerTitle, 0, DimenUtils.getScreenWidth());
                parent.fragment.topImage.setTag(activitybanneritem.bannerUrl);
            } else
            {
                parent.fragment.topImage.setVisibility(8);
            }
        } else
        {
            parent.fragment.topImage.setVisibility(8);
        }
        if (result.leftTimeShow)
        {
            parent.fragment.timer.setVisibility(0);
        } else
        {
            parent.fragment.timer.setVisibility(8);
        }
        // Stopping before setTime restarts the countdown when data loads again; leftTime is in
        // seconds, so 90 becomes 90000 ms.
        parent.fragment.timer.stop();
        parent.fragment.timer.setTime(result.leftTime * 1000L);
        parent.fragment.timer.start();
        // Cleared before rebuilding so repeated loads do not duplicate tasks.
        parent.fragment.taskContainer.removeAllViews();
        // With no tasks the bottom line is hidden and no red-dot update happens.
        if (result.castList == null || result.castList.isEmpty())
        {
            parent.fragment.timeBaseView.setBottomLineVisibility(8);
            return;
        }
        parent.fragment.timeBaseView.setBottomLineVisibility(0);
        parent.fragment.timeBaseView.setBottomLineSelected(true);
        parent.fragment.goldCoinsText.setText(String.valueOf(result.value));
        int l = result.castList.size() - 1;
        DailyConsumerTaskView dailyconsumertaskview = null;
        for (int j = 0; j <= l; j++)
        {
            DailyConsumerTaskItem dailyconsumertaskitem = (DailyConsumerTaskItem)result.castList.get(j);
            DailyConsumerTaskView dailyconsumertaskview1 = new DailyConsumerTaskView(parent.fragment.getContext());
            dailyconsumertaskview1.setActivityId(parent.fragment.activityId);
            dailyconsumertaskview1.setOnReceiveClickListerner(parent.fragment);
            dailyconsumertaskview1.setCastValue(result.value);
            dailyconsumertaskview1.setData(dailyconsumertaskitem);
            parent.fragment.taskContainer.addView(dailyconsumertaskview1);
            // The base view's lines follow whether the first task has reached its limit.
            if (j == 0)
            {
                if (dailyconsumertaskview1.limitOver)
                {
                    parent.fragment.timeBaseView.setTopLineSelected(true);
                    parent.fragment.timeBaseView.setBottomLineSelected(true);
                    parent.fragment.timeBaseView.setTimeText(null, true);
                } else
                {
                    parent.fragment.timeBaseView.setTopLineSelected(false);
                    parent.fragment.timeBaseView.setBottomLineSelected(false);
                    parent.fragment.timeBaseView.setTimeText(null, true);
                }
            }
            if (j == l)
            {
                dailyconsumertaskview1.setIsEnd(true);
            }
            // Each previous row's bottom line reflects whether the next row reached its limit,
            // which links the timeline.
            if (dailyconsumertaskview != null)
            {
                dailyconsumertaskview.setBottomLineSelected(dailyconsumertaskview1.limitOver);
            }
            dailyconsumertaskview = dailyconsumertaskview1;
        }

        // Recomputed only after all rows exist, because the count reads them back from the
        // container.
        DailyConsumerFragment.access$6000(parent.fragment);
    }

    final DailyConsumerFragment$1 parent;
    final DailyConsumerInfoMessage.Result result;
}
