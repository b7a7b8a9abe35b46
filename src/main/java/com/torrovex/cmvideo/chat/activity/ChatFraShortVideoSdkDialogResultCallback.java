package com.torrovex.cmvideo.chat.activity;

import com.cm.common.common.AsyncActionCallback;

final class ChatFraShortVideoSdkDialogResultCallback implements AsyncActionCallback {
    final ChatFraShortVideo video;

	ChatFraShortVideoSdkDialogResultCallback(ChatFraShortVideo video) {
        this.video = video;
	}

	@Override
	public final void onResult(final int result, final Object userData) {
        // Share state is reset only when the result is 1; other results leave it unchanged.
        if (result == 1) {
            video.resetShareState();
        }
    }
}
