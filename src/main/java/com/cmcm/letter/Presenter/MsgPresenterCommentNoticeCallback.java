package com.cmcm.letter.Presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;

/**
 * Result of the "comment" feed-notice request made when all messages are marked read: on success
 * the moment entry's comment count is cleared and the major list redrawn.
 */
public final class MsgPresenterCommentNoticeCallback implements AsyncActionCallback {
    final MsgPresenter msgPresenter;

    public MsgPresenterCommentNoticeCallback(MsgPresenter presenter) {
        this.msgPresenter = presenter;
    }

    @Override
    public final void onResult(int ret, Object object) {
        if (ret != 1) {
            return;
        }
        MomentEntryMsgBO entry = (MomentEntryMsgBO) this.msgPresenter.chatData.getMessage(-1, "-1");
        if (entry != null) {
            entry.newCommentCount = 0L;
            entry.setUnreadCount((int) entry.getUnreadTotal());
        }
        this.msgPresenter.updateMomentEntry();
        this.msgPresenter.notifyMajorChanged();
    }
}
