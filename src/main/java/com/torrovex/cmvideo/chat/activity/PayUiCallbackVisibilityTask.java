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
        // Only a successful result marks the VIP product as purchased; a failed result leaves the
        // purchase state untouched.
        if (!this.success) {
            return;
        }
        if (TextUtils.equals(this.productId, this.owner.live.vipProductId)
                && this.owner.live.emotionModels != null) {
            this.owner.live.emotionModels.updatePurchaseState(true);
        }
    }
}
