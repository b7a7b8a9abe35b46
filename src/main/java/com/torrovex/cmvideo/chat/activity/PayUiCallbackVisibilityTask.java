package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

final class PayUiCallbackVisibilityTask implements Runnable {
    final String productId;
    final ChatFraAudioWatchLiveClosure40 owner;
    final boolean success;
    final boolean flag;
    PayUiCallbackVisibilityTask(ChatFraAudioWatchLiveClosure40 callback, boolean success, String productId) {
        this.success = success;
        this.owner = callback;
        this.productId = productId;
        // flag is always true and is never read here.
        this.flag = true;
    }
    public final void run() {
        // Only a successful result reports the VIP subscription to the gift panel; a failed result
        // leaves the VIP state untouched.
        if (!this.success) {
            return;
        }
        if (TextUtils.equals(this.productId, this.owner.live.vipProductId)
                && this.owner.live.getGiftFragment() != null) {
            this.owner.live.getGiftFragment().handleCoinReward(true);
        }
    }
}
