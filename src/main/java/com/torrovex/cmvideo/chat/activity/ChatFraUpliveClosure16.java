package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

final class ChatFraUpliveClosure16 implements DialogInterface.OnDismissListener {
    final ChatFraUplive outer;

    ChatFraUpliveClosure16(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Dismiss and cancel both route here, so the same cleanup runs however the dialog closes.
        ChatFraUplive.access$14600(outer);
    }
}
