package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.dialog.ShortDownLoadDialog;

final class ChatFraShortVideoClosure3 implements ShortDownLoadDialog.Callback {
    final ChatFraShortVideo video;

	ChatFraShortVideoClosure3(ChatFraShortVideo video) {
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
