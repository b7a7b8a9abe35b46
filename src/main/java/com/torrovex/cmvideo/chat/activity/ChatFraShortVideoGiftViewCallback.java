package com.torrovex.cmvideo.chat.activity;

import android.app.Dialog;

import com.cmcm.shortvideo.gift.ShortGiftTopBean;
import com.cmcm.shortvideo.gift.ShortGiftViewManager;
import com.cmcm.user.dialog.AnchorDialog;

/**
 * Gift-view callbacks that hand every event back to the owning ChatFraShortVideo.
 */
final class ChatFraShortVideoGiftViewCallback implements ShortGiftViewManager.ShortGiftViewCallBack {
    final ChatFraShortVideo video;

	ChatFraShortVideoGiftViewCallback(ChatFraShortVideo video) {
        this.video = video;
	}

	@Override
	public final void onTopBeanSelected(final ShortGiftTopBean topEntity) {
        if (video.anchorDialog != null) {
            video.anchorDialog.dismiss();
        }
        video.anchorDialog = new AnchorDialog(video.hostActivity, video.getDialogCallback());
        // The clicked entry's uid is passed twice, and the video owner's uid is passed between
        // them; a null dialog is simply not shown.
        final Dialog ad = video.anchorDialog.buildDialog(video.anchorQueryManager, topEntity.uid, video.videoInfo.userId, topEntity.uid, false, null, video.videoInfo, null, -1, false, null);
        // Showing only when not already visible avoids a second show on the same dialog.
        if (ad != null && !ad.isShowing()) {
            ad.show();
        }
    }

	@Override
	public final void onEvent(final int actionType) {
        video.reportVideoAction(actionType);
	}

	@Override
	public final void onTotalClicked() {
        ChatFraShortVideo.showGiftRank(video);
	}
}
