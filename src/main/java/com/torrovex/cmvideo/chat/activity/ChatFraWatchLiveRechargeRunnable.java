/*
 * Posted by the billing callback's purchase-failed path, but it acts only when the flag is true.
 * It then sends the VIP product to the gift panel as a reward and refreshes castle info with false
 * for any other product.
 */
package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

final class ChatFraWatchLiveRechargeRunnable implements Runnable {

    final boolean success;

    final String productId;

    final boolean refreshOtherProduct;

    final ChatFraWatchLiveClosure10 callback;

    @Override
    public final void run() {
        // A false flag leaves the UI untouched.
        if (!success)
            return;
        {
            // The VIP product's success goes to the gift panel's VIP handling; any other product
            // triggers a refresh instead.
            if (TextUtils.equals(productId, callback.fragment.vipProductId)) {
                if (callback.fragment.giftFragment != null) {
                    callback.fragment.giftFragment.handleCoinReward(true);
                }
            } else if (refreshOtherProduct) {
                callback.fragment.refreshCastleInfo(false);
            }
        }
    }

    ChatFraWatchLiveRechargeRunnable(ChatFraWatchLiveClosure10 callback, boolean flag, String s) {
        this.callback = callback;
        success = flag;
        productId = s;
        // Fixed to true here, so every non-VIP product reaches the refresh branch.
        refreshOtherProduct = true;
    }
}
