package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

final class ChatFraUpliveDetailsCancelListener implements DialogInterface.OnCancelListener {
    final ChatFraUplive outer;

    ChatFraUpliveDetailsCancelListener(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel normally also leads to dismiss, so this call can run twice for one dialog.
        ChatFraUplive.notifyLiveDetailsDismissed(outer);
    }
}
