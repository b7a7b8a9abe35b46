package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

final class ChatFraUpliveEmptyDismissListener implements DialogInterface.OnDismissListener {
    final ChatFraUplive outer;

    ChatFraUpliveEmptyDismissListener(ChatFraUplive fragment) {
        outer = fragment;
    }

    /**
     * Dismissal needs no cleanup here.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
