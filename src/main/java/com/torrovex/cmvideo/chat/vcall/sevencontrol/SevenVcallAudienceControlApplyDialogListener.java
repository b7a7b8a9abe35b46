/*
 * Relays apply-list dialog events to the owning control. Apply and cancel change the control's
 * application state and then log a report. Show, dismiss and user selection are passed to the
 * union callback when one is set.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.torrovex.cmvideo.chat.recycler.HeadIcon;

final class SevenVcallAudienceControlApplyDialogListener implements SevenGroupLiveApplyListDialog.OnDialogListener {
    final SevenVcallAudienceControl control;

    SevenVcallAudienceControlApplyDialogListener(SevenVcallAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onDoApply() {
        // This is the same start path the apply button uses on its first tap. The state change
        // happens before the report is logged.
        SevenVcallAudienceControl.markApplyStarted(this.control);
        SevenVcallAudienceControl.logVcallReport(this.control.liveId, false, 22, this.control.getNineJoinType(), this.control.isJoinedNormal());
    }

    @Override
    public final void onCancelApply() {
        // The cancel path follows the same order as apply: state first, then the report.
        SevenVcallAudienceControl.markApplyCancelled(this.control);
        SevenVcallAudienceControl.logVcallReport(this.control.liveId, false, 23, this.control.getNineJoinType(), this.control.isJoinedNormal());
    }

    @Override
    public final void onDismissed() {
        // Dismiss and show both call onApplyDialogShow, with false and true, so the receiver can
        // track whether the list is open.
        if (this.control.unionCallBack != null) {
            this.control.unionCallBack.onApplyDialogShow(false);
        }
    }

    @Override
    public final void onShown() {
        if (this.control.unionCallBack != null) {
            this.control.unionCallBack.onApplyDialogShow(true);
        }
    }

    @Override
    public final void onUserSelected(HeadIcon headIcon, boolean isInvite) {
        // The selected user and the invite flag are forwarded unchanged.
        if (this.control.unionCallBack != null) {
            this.control.unionCallBack.onApplyUserClick(headIcon, isInvite);
        }
    }
}
