/*
 * Runnable that hides the first-recharge banner of its ChatFraWatchLive by setting it GONE, so it
 * takes no layout space.
 */
package com.torrovex.cmvideo.chat.activity;

import android.view.View;

final class ChatFraWatchLiveClosure99 implements Runnable {
    final ChatFraWatchLive this$0;

    ChatFraWatchLiveClosure99(ChatFraWatchLive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.firstRechargeBanner.setVisibility(View.GONE);
    }
}
