package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

final class ChatFraUpliveDetailsDismissListener implements DialogInterface.OnDismissListener {
    final ChatFraUplive outer;

    ChatFraUpliveDetailsDismissListener(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Dismiss and cancel both route here, so the same cleanup runs however the dialog closes.
        ChatFraUplive.notifyLiveDetailsDismissed(outer);
    }
}
