package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

/**
 * Dismiss listener with an empty body; closing the dialog has no side effects here.
 */
final class ChatFraAudioUpliveSittingResultDismissListener implements DialogInterface.OnDismissListener {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveSittingResultDismissListener(ChatFraAudioUplive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onDismiss(DialogInterface dialog2) {
    }
}
