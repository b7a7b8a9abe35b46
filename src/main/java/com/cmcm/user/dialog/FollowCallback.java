/*
 * Turns the outcome of one follow or unfollow request into calls on its FollowCommonCallBack.
 * Result code 1 means success; any other code goes to processFollowResult, and if that throws, the
 * same FollowCommon is resent with a fresh callback.
 */
package com.cmcm.user.dialog;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountActionSdkUtil;

final class FollowCallback implements AsyncActionCallback {
    final FollowCommonManager.FollowCommon common;

    FollowCallback(FollowCommonManager.FollowCommon followCommon) {
        this.common = followCommon;
    }

    @Override
    public final void onResult(int resultCode, Object obj) {
        if (resultCode != 1) {
            try {
                this.common.processFollowResult(obj);
            } catch (Exception e) {
                e.printStackTrace();
                // Reports onError instead of resending once 3000 ms or more have passed since
                // lastRetryTime or three retries were already made.
                if (System.currentTimeMillis() - this.common.lastRetryTime >= 3000 || this.common.retryCount >= 3) {
                    if (this.common.callBack != null) {
                        this.common.callBack.onError();
                    }
                    return;
                }
                FollowCommonManager.FollowCommon followCommon = this.common;
                followCommon.retryCount++;
                this.common.follow = this.common.follow;
                AccountActionSdkUtil.sendFollowCommon(this.common, new FollowCallback(this.common));
                // Stamped after the resend, so the next failure measures elapsed time from this
                // attempt.
                this.common.lastRetryTime = System.currentTimeMillis();
            }
        } else if (this.common.callBack != null) {
            this.common.callBack.onSuccess(obj, this.common.follow);
        }
    }
}
