/*
 * Handles the quit-group result. On code 1 it removes the group's entry through MsgPresenter,
 * sends a family report and tells the adapter's listener to confirm.
 */
package com.cmcm.letter.view.adapter;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.report.GroupReport;

final class GroupInfoAdapterQuitGroupCallback implements AsyncActionCallback {
    final GroupInfoAdapterQuitConfirmClickListener parent;

    GroupInfoAdapterQuitGroupCallback(GroupInfoAdapterQuitConfirmClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(int resultCode, Object data) {
        if (resultCode == 1) {
            MsgPresenter.getInstance().removeGroupEntry(this.parent.bo.userInfo.userId);
            // The report reads the group id and role from the adapter's groupDetail, not from the
            // captured bo.
            GroupReport.reportFamilySet(this.parent.adapter.groupDetail.userInfo.userId, this.parent.adapter.groupDetail.myRole, 3, 2, 0);
            if (this.parent.adapter.listener != null) {
                this.parent.adapter.listener.onConfirm();
            }
        }

    }
}
