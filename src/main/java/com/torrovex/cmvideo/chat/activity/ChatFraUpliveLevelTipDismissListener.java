package com.torrovex.cmvideo.chat.activity;

import android.widget.PopupWindow;

final class ChatFraUpliveLevelTipDismissListener implements PopupWindow.OnDismissListener {
    final ChatFraUplive outer;

    ChatFraUpliveLevelTipDismissListener(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onDismiss() {
        // The pending auto-dismiss is cancelled and the popup reference cleared, so the next tip
        // starts fresh.
        outer.mainHandler.removeCallbacks(outer.popupDismissRunnable);
        outer.levelTipPopup = null;
    }
}
