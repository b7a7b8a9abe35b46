package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

final class ChatFraShortVideoDialogShowListener implements DialogInterface.OnShowListener {
    final ChatFraShortVideo video;

	ChatFraShortVideoDialogShowListener(ChatFraShortVideo video) {
        this.video = video;
	}

	@Override
	public final void onShow(final DialogInterface dialogInterface) {
        // Lets the bars listener react when a dialog opens; nothing happens if no listener is set.
        if (video.barsListener != null) {
            video.barsListener.onDialogShown();
        }
    }
}
