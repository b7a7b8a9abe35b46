package com.torrovex.cmvideo.chat.activity;

import android.widget.PopupWindow;

final class ChatFraUpliveClosure45 implements PopupWindow.OnDismissListener {
    final ChatFraUplive outer;

    ChatFraUpliveClosure45(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onDismiss() {
        // Delegates popup dismissal cleanup to the fragment.
        ChatFraUplive.access$12800(outer);
    }
}
