/*
 * Handles one campaign-ad result for the callback's activity, doing nothing if it is finishing or
 * destroyed; otherwise it hides loading, then passes the result URL to GotoUtil.goToFbDeepLink or
 * toasts the failure code.
 */
package com.cmcm.user;

import com.cmcm.cmlive.activity.CampaignAdMessage;
import com.cmcm.live.utils.GotoUtil;

final class CampaignAdResultTask implements Runnable {
    final int resultCode;
    final Object resultData;
    final TestSwitchActCampaignAdCallback parent;

    CampaignAdResultTask(TestSwitchActCampaignAdCallback callback, int i, Object obj) {
        this.parent = callback;
        this.resultCode = i;
        this.resultData = obj;
    }

    @Override
    public final void run() {
        if (!this.parent.activity.isFinishing() && !this.parent.activity.isDestroyed()) {
            this.parent.activity.hideLoading();
            // Only code 1 with non-null data is success; other codes, or code 1 with null data,
            // reach the failure toast.
            if (this.resultCode == 1 && this.resultData != null) {
                if (this.resultData instanceof CampaignAdMessage.Result) {
                    CampaignAdMessage.Result result = (CampaignAdMessage.Result) this.resultData;
                    TestSwitchAct.showToastMessage("success uri = " + result.url);
                    GotoUtil.getInstance();
                    GotoUtil.goToFbDeepLink(this.parent.activity, result.url);
                    return;
                }
                // Code 1 with a non-Result payload ends here silently, without any toast.
                return;
            }
            TestSwitchAct.showToastMessage("failed code = " + this.resultCode);
        }
    }
}
