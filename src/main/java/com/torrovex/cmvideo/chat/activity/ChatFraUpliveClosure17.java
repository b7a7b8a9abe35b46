package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

final class ChatFraUpliveClosure17 implements DialogInterface.OnCancelListener {
    final ChatFraUplive outer;

    ChatFraUpliveClosure17(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel normally also leads to dismiss, so this call can run twice for one dialog.
        ChatFraUplive.access$14600(outer);
    }
}
