/*
 * Relays first-recharge dialog events to its ChatFraWatchLive: a button click starts a recharge,
 * closing the banner reopens the gift panel, and messages pass on only while the first-charge
 * entry shows.
 */
package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;

import io.rong.imlib.model.MessageContent;

final class ChatFraWatchLiveClosure90 implements FirstRechargeManager.DialogOperationListener {
    final ChatFraWatchLive this$0;

    ChatFraWatchLiveClosure90(ChatFraWatchLive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onDialogButtonClick() {
        ChatFraWatchLive.startRecharge(this.this$0, 1, "kewldar_000149", 107, null);
    }

    @Override
    public final void onBannerClose() {
        // A null fragment counts as hidden, so the panel also opens on first use.
        if (this.this$0.giftFragment == null || this.this$0.giftFragment.isHidden) {
            this.this$0.showGiftPanel();
        }
    }

    @Override
    public final void sendMessage(MessageContent messageContent) {
        if (this.this$0.liveDataManager != null && this.this$0.liveDataManager.isShown("bottom_firstCharge")) {
            this.this$0.sendMessage(messageContent);
        }
    }
}
