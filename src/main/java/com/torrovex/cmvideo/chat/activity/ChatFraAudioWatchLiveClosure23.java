package com.torrovex.cmvideo.chat.activity;

import android.widget.PopupWindow;

final class ChatFraAudioWatchLiveClosure23 implements PopupWindow.OnDismissListener {
    ChatFraAudioWatchLiveClosure23(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    final ChatFraAudioWatchLive live;
    @Override
    public final void onDismiss() {
        // When the popup closes, pending message 50 is dropped so it does not fire after
        // dismissal.
        live.uiHandler.removeMessages(50);
    }
}
