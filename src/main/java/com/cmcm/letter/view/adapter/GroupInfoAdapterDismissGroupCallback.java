/*
 * Receives the outcome of the dismiss-group request. On result code 1 it removes the group's entry
 * through MsgPresenter, sends a family report and notifies the adapter's listener.
 */
package com.cmcm.letter.view.adapter;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.report.GroupReport;

final class GroupInfoAdapterDismissGroupCallback implements AsyncActionCallback {
    final GroupInfoAdapterDismissConfirmClickListener parent;

    GroupInfoAdapterDismissGroupCallback(GroupInfoAdapterDismissConfirmClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(int resultCode, Object data) {
        // Any other code is ignored, as is the data argument, and nothing is shown to the user.
        if (resultCode == 1) {
            MsgPresenter.getInstance().removeGroupEntry(this.parent.bo.userInfo.userId);
            GroupReport.reportFamilySet(this.parent.adapter.groupDetail.userInfo.userId, this.parent.adapter.groupDetail.myRole, 3, 2, 0);
            if (this.parent.adapter.listener != null) {
                this.parent.adapter.listener.onConfirm();
            }
        }

    }
}
