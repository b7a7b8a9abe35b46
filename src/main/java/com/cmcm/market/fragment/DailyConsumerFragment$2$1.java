package com.cmcm.market.fragment;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.market.infoc.DailyConsumerReport;
import com.live.royal.R;

/**
 * Runs on the UI thread after a successful claim.
 */
final class DailyConsumerFragment$2$1 implements Runnable
{
    DailyConsumerFragment$2$1(DailyConsumerFragment$2 parent)
    {
        this.parent = parent;
    }

    @Override
    public final void run()
    {
        if (!parent.fragment.isAdded() || parent.item == null)
        {
            return;
        }
        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.receive_gift_success_toast, 0);
        if (parent.fragment.progressDialog != null)
        {
            parent.fragment.progressDialog.dismiss();
        }
        // Marks the item claimed locally so the view and red dot update without a reload.
        parent.item.taskCompleted = true;
        if (parent.view != null)
        {
            parent.view.setData(parent.item);
        }
        DailyConsumerFragment.access$6000(parent.fragment);
        try
        {
            DailyConsumerReport.Companion companion = DailyConsumerReport.Companion;
            // Result code 1 reports success; a reporting error is swallowed so it cannot break the
            // UI.
            DailyConsumerReport.Companion.reportReceiveResult(parent.fragment.castValue, parent.item.taskProgress, parent.fragment.activityId, parent.item.taskName, 1);
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    final DailyConsumerFragment$2 parent;
}
