package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.dialog.ShortDownLoadDialog;

final class ChatFraShortVideoDownloadCloseCallback implements ShortDownLoadDialog.Callback {
    final ChatFraShortVideo video;

	ChatFraShortVideoDownloadCloseCallback(ChatFraShortVideo video) {
        this.video = video;
	}

	@Override
	public final void onCloseClick() {
        // Closing dismisses the download dialog only while a share fragment exists.
        if (video.shareFragment != null) {
            video.dismissDownloadDialog();
        }
    }
}
