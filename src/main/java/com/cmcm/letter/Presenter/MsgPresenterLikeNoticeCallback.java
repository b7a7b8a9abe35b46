package com.cmcm.letter.Presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;

/**
 * Result of the "like" feed-notice request made when all messages are marked read: on success
 * the moment entry's like count is cleared and the major list redrawn.
 */
public final class MsgPresenterLikeNoticeCallback implements AsyncActionCallback {
    final MsgPresenter msgPresenter;

    public MsgPresenterLikeNoticeCallback(MsgPresenter presenter) {
        this.msgPresenter = presenter;
    }

    @Override
    public final void onResult(int ret, Object object) {
        if (ret != 1) {
            return;
        }
        MomentEntryMsgBO entry = (MomentEntryMsgBO) this.msgPresenter.chatData.getMessage(-1, "-1");
        if (entry != null) {
            entry.newLikeCount = 0L;
            entry.setUnreadCount((int) entry.getUnreadTotal());
        }
        this.msgPresenter.updateMomentEntry();
        this.msgPresenter.notifyMajorChanged();
    }
}
