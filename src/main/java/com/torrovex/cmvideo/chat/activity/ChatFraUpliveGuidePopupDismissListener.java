package com.torrovex.cmvideo.chat.activity;

import android.widget.PopupWindow;

final class ChatFraUpliveGuidePopupDismissListener implements PopupWindow.OnDismissListener {
    final ChatFraUplive outer;

    ChatFraUpliveGuidePopupDismissListener(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onDismiss() {
        // Delegates popup dismissal cleanup to the fragment.
        ChatFraUplive.notifyGuidePopupDismissed(outer);
    }
}
