/*
 * Handles the outcome of an asynchronous request on one bag product, found by key and tracked by
 * request type, by re-posting to the activity's handler before touching activity state. A result
 * of 1 carrying a DelayEffectMessage.Result with status 1 sets the product's remaining seconds,
 * starts polling and updates the account gold. Any other outcome restores the product and shows a
 * failure toast, and a non-1 status also opens the recharge screen.
 */
package com.cmcm.user.bag;

import android.app.Activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.message.DelayEffectMessage;
import com.cmcm.user.bag.model.BagProduct;
import com.live.royal.R;

final class MyBagActivityClosure14 implements AsyncActionCallback {
    final MyBagActivity activity;
    final int type;
    final String key;

    MyBagActivityClosure14(MyBagActivity activity, int type, String key) {
        this.activity = activity;
        this.type = type;
        this.key = key;
    }

    @Override
    public void onResult(final int result, final Object object) {
        // Everything after this runs on the handler's thread rather than on the callback's thread.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs before any branch, so the pending request for this type is closed whatever
                // the outcome.
                activity.onRequestDone(type);
                BagProduct product = activity.findProduct(key);
                if (result == 1 && object != null && object instanceof DelayEffectMessage.Result) {
                    DelayEffectMessage.Result saveResult = (DelayEffectMessage.Result) object;
                    if (saveResult.status == 1) {
                        if (product != null) {
                            product.remainingSeconds = saveResult.remainTime;
                            activity.setProductStatus(product, 0);
                        }
                        // Only a callback that flips the flag from false to true sends message 1,
                        // so concurrent successes start one polling loop.
                        if (activity.pollingEnabled.compareAndSet(false, true)) {
                            activity.handler.sendEmptyMessage(1);
                        }
                        MyBagActivity.showToastRes(R.string.save_success);
                        AccountManager.getInstance().updateGold(saveResult.curGold);
                    } else {
                        activity.restoreProduct(product, type);
                        MyBagActivity.showToastRes(R.string.save_failure);
                        RechargActivity.startRechargeForSource((Activity) activity.context
                                , -1, 7, 
                                901, null);
                    }
                } else {
                    activity.restoreProduct(product, type);
                    MyBagActivity.showToastRes(R.string.save_failure);
                }
            }
        });
    }
}
