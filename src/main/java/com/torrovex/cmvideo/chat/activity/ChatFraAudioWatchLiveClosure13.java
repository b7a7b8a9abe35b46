/*
 * Routes cash dialog events to one ChatFraAudioWatchLive: confirm closes the screen's cashDialog,
 * and dismissal calls a static screen helper with that screen.
 */
package com.torrovex.cmvideo.chat.activity;

import com.cmcm.user.dialog.CashDialog;

final class ChatFraAudioWatchLiveClosure13 implements CashDialog.CashDialogCallBack {
    ChatFraAudioWatchLiveClosure13(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    final ChatFraAudioWatchLive live;
    @Override
    public final void onConfirm() {
        live.cashDialog.dismissDialog();
    }

    @Override
    public final void onDismissed() {
        ChatFraAudioWatchLive.access$5000(live);
    }
}
