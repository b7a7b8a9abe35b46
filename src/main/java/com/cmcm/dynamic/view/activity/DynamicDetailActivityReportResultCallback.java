/*
 * Handles the outcome of an abuse-report dialog. A success code carrying a String reason is sent
 * as video feedback for the current feed. The feed id, the current user's id and the feed owner's
 * id are passed along with the fixed kind 3.
 */
package com.cmcm.dynamic.view.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.user.account.AccountManager;
import com.live.royal.R;

final class DynamicDetailActivityReportResultCallback implements AsyncActionCallback {
    final DynamicDetailActivity activity;

    DynamicDetailActivityReportResultCallback(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object obj) {
        if (code == 1 && obj != null && (obj instanceof String)) {
            String abuseReason = (String) obj;
            // Reads activity.feed when the dialog result arrives, so the feed must already be
            // loaded by then.
            NetVideoStatUtils.sendVideoFeedback(activity.feed.feedId, AccountManager.getInstance().getUserId(), activity.feed.userId, 3, abuseReason, new AsyncActionCallback() {
                @Override
                public final void onResult(int code, Object obj) {
                    // Only a successful send shows the confirmation toast, posted to mainHandler.
                    // Any other code produces no message.
                    if (code == 1) {
                        activity.mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                ToastUtils.showResId(activity, R.string.report_submit, 0);
                            }
                        });
                    }
                }
            });
        }
    }
}
