package com.cmcm.market.fragment;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.market.infoc.DailyConsumerReport;
import com.live.royal.R;

/**
 * Runs on the UI thread after a failed claim.
 */
final class DailyConsumerFragment$2$2 implements Runnable
{
    DailyConsumerFragment$2$2(DailyConsumerFragment$2 parent)
    {
        this.parent = parent;
    }

    @Override
    public final void run()
    {
        if (!parent.fragment.isAdded())
        {
            return;
        }
        // The dialog is dismissed even though no item state changes.
        if (parent.fragment.progressDialog != null)
        {
            parent.fragment.progressDialog.dismiss();
        }
        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.redeem_failed_toast, 0);
        if (parent.item != null)
        {
            try
            {
                DailyConsumerReport.Companion companion = DailyConsumerReport.Companion;
                // Result code 2 reports failure; reporting is skipped when there is no item.
                DailyConsumerReport.Companion.reportReceiveResult(parent.fragment.castValue, parent.item.taskProgress, parent.fragment.activityId, parent.item.taskName, 2);
                return;
            }
            catch (Exception exception)
            {
                return;
            }
        }
    }

    final DailyConsumerFragment$2 parent;
}
