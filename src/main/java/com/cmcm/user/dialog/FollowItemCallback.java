/*
 * Handles the result of a follow request made for a list item in the same way as FollowCallback:
 * code 1 calls onSuccess, other codes go to processFollowResult, and a throw there leads to a
 * resend or to onError. The item is given to the ListAsyncActionCallback parent and kept for
 * building the retry callback.
 */
package com.cmcm.user.dialog;

import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.account.ListAsyncActionCallback;
import com.cmcm.user.adapter.FollowItemValue;

final class FollowItemCallback extends ListAsyncActionCallback {
    final FollowCommonManager.FollowCommon common;
    final FollowItemValue itemValue;

    FollowItemCallback(FollowCommonManager.FollowCommon followCommonManager, FollowItemValue item,
                       FollowItemValue item2) {
        // Both callers pass the same item for both parameters, so the parent and itemValue refer
        // to one object.
        super(item);
        this.common = followCommonManager;
        this.itemValue = item2;
    }

    @Override
    public final void onResult(int resultCode, Object obj) {
        if (resultCode != 1) {
            try {
                this.common.processFollowResult(obj);
            } catch (Exception e) {
                e.printStackTrace();
                // Same limit as FollowCallback: 3000 ms since lastRetryTime or three retries.
                if (System.currentTimeMillis() - this.common.lastRetryTime >= 3000 || this.common.retryCount >= 3) {
                    if (this.common.callBack != null) {
                        this.common.callBack.onError();
                    }
                    return;
                }
                FollowCommonManager.FollowCommon followCommon = this.common;
                followCommon.retryCount++;
                this.common.follow = this.common.follow;
                AccountActionSdkUtil.sendFollowCommon(this.common, new FollowItemCallback(this.common, this.itemValue, this.itemValue));
                this.common.lastRetryTime = System.currentTimeMillis();
            }
        } else if (this.common.callBack != null) {
            this.common.callBack.onSuccess(obj, this.common.follow);
        }
    }
}
