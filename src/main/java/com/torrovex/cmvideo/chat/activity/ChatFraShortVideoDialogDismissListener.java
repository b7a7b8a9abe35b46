package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

final class ChatFraShortVideoDialogDismissListener implements DialogInterface.OnDismissListener {
    final ChatFraShortVideo video;

	ChatFraShortVideoDialogDismissListener(ChatFraShortVideo video) {
        this.video = video;
	}

	@Override
	public final void onDismiss(final DialogInterface dialogInterface) {
        // Tells the bars listener a dialog closed; nothing happens when no listener is set.
        if (video.barsListener != null) {
            video.barsListener.onDialogDismissed();
        }
    }
}
