package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

final class ChatFraAudioWatchLiveClosure28 implements DialogInterface.OnDismissListener {
    ChatFraAudioWatchLiveClosure28(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    final ChatFraAudioWatchLive live;
    /**
     * Intentionally empty: dismissing this dialog triggers nothing.
     */
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}
