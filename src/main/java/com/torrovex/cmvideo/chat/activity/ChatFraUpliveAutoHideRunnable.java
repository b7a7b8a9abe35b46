package com.torrovex.cmvideo.chat.activity;

import android.view.View;

final class ChatFraUpliveAutoHideRunnable implements Runnable {
    final ChatFraUplive outer;

    ChatFraUpliveAutoHideRunnable(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void run() {
        // 8 is View.GONE, so the view also stops taking layout space.
        outer.autoHideView.setVisibility(View.GONE);
    }
}
