package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

final class ChatFraUpliveClosure35 implements DialogInterface.OnDismissListener {
    final ChatFraUplive outer;

    ChatFraUpliveClosure35(ChatFraUplive fragment) {
        outer = fragment;
    }

    /**
     * Dismissal needs no cleanup here.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
