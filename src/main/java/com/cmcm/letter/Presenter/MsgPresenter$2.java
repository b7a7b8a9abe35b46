package com.cmcm.letter.Presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;

/**
 * Result of the "comment" feed-notice request made when all messages are marked read: on success
 * the moment entry's comment count is cleared and the major list redrawn.
 */
public final class MsgPresenter$2 implements AsyncActionCallback {
    final MsgPresenter this$0;

    public MsgPresenter$2(MsgPresenter presenter) {
        this.this$0 = presenter;
    }

    @Override
    public final void onResult(int ret, Object object) {
        if (ret != 1) {
            return;
        }
        MomentEntryMsgBO entry = (MomentEntryMsgBO) this.this$0.chatData.getMessage(-1, "-1");
        if (entry != null) {
            entry.newCommentCount = 0L;
            entry.setUnreadCount((int) entry.getUnreadTotal());
        }
        this.this$0.updateMomentEntry();
        this.this$0.notifyMajorChanged();
    }
}
