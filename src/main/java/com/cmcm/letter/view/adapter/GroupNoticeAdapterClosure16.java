package com.cmcm.letter.view.adapter;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;

/**
 * Result of loading group details; any code but 1 is ignored without feedback.
 */
final class GroupNoticeAdapterClosure16 implements AsyncActionCallback {
    final GroupNoticeAdapter adapter;
    final BaseNotificationMsgContent content;

    GroupNoticeAdapterClosure16(GroupNoticeAdapter groupNoticeAdapter, BaseNotificationMsgContent baseNotificationMsgContent) {
        this.adapter = groupNoticeAdapter;
        this.content = baseNotificationMsgContent;
    }

    @Override
    public final void onResult(int errorCode, Object data) {
        if (errorCode == 1) {
            // On success the data must be a GroupDetailBo or the cast throws.
            GroupDetailBo gdBo = (GroupDetailBo) data;
            int prime = gdBo.prime;
            int type = gdBo.type;
            if (prime == 1) {
                LetterDispatcher.getInstance().updateGroupDetail(gdBo);
            }
            if (type == 1) {
                // Uses the notice's group id, not the one in the loaded details.
                LetterDispatcher.getInstance().setPushFlag(this.content.gid, 1);
            }
            // The presenter is updated whatever the values of prime and type.
            com.cmcm.letter.data.DataController.getInstance().updateGroupDetail(gdBo);
        }
    }
}
