package com.cmcm.letter.Presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;

/**
 * Result of the "short_video_gift" feed-notice request made when all messages are marked read: on
 * success the moment entry's unread total is recounted and the major list redrawn.
 */
public final class MsgPresenterVideoGiftNoticeCallback implements AsyncActionCallback {
    final MsgPresenter msgPresenter;

    public MsgPresenterVideoGiftNoticeCallback(MsgPresenter presenter) {
        this.msgPresenter = presenter;
    }

    @Override
    public final void onResult(int ret, Object object) {
        if (ret != 1) {
            return;
        }
        MomentEntryMsgBO entry = (MomentEntryMsgBO) this.msgPresenter.chatData.getMessage(-1, "-1");
        if (entry != null) {
            entry.setUnreadCount((int) entry.getUnreadTotal());
        }
        this.msgPresenter.updateMomentEntry();
        this.msgPresenter.notifyMajorChanged();
    }
}
