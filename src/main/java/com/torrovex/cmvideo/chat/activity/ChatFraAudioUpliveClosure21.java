/*
 * Bridges the gift fragment's buy-gold callbacks to the enclosing audio screen, where only the
 * click callback acts and the other four are empty.
 */
package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;

final class ChatFraAudioUpliveClosure21 implements ChatGiftFragmentV2.BuyGoldInterface {
    /**
     * Outer screen that receives the forwarded call.
     */
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveClosure21(ChatFraAudioUplive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onBuyGoldRequested() {
    }

    @Override
    public final void onBuyGoldCount(int count) {
    }

    @Override
    public final void onGiftSent() {
    }

    @Override
    public final void onBuyGoldDismiss() {
    }

    @Override
    public final void onBuyGoldClick(short result, int msg, String propId) {
        // Only msg reaches checkRecharge; result and propId are discarded.
        this.this$0.checkRecharge(msg);
    }
}
