package com.cmcm.user.dialog;

import com.cmcm.user.admin.dialog.AdminManageDialog;

/**
 * Admin menu actions; each one logs a traceForbidden event whose third argument names the action:
 * 3 admin, 2 forbid, 5 block, 6 report, 7 cancel.
 */
final class AnchorDialogClosure15 implements AdminManageDialog.OnComponentClickListener {
    final AnchorDialog dialog;

    AnchorDialogClosure15(AnchorDialog anchorDialog) {
        this.dialog = anchorDialog;
    }

    @Override
    public final void onAdminClick() {
        // Toggles: an admin is removed, anyone else is added.
        if (this.dialog.isAdmin) {
            AnchorDialog.removeAdmin(this.dialog);
        } else {
            AnchorDialog.addAdmin(this.dialog);
        }
        AnchorDialog.traceForbidden(1, this.dialog.videoId, 3, 2, this.dialog.userId);
        this.dialog.onShow3();
    }

    @Override
    public final void onForbidClick() {
        AnchorDialog.forbidUser(this.dialog, this.dialog.isSelf);
        this.dialog.onShow3();
        AnchorDialog.traceForbidden(1, this.dialog.videoId, 2, 2, this.dialog.userId);
    }

    @Override
    public final void onBlockClick() {
        // Block is offered only when isSelf is true; otherwise the click does nothing and logs
        // nothing.
        if (this.dialog.isSelf) {
            this.dialog.showBlockDialog();
            AnchorDialog.traceForbidden(1, this.dialog.videoId, 5, 2, this.dialog.userId);
        }
    }

    @Override
    public final void onReportClick() {
        this.dialog.showReportDialog();
        AnchorDialog.traceForbidden(1, this.dialog.videoId, 6, 2, this.dialog.userId);
    }

    @Override
    public final void onCancelClick() {
        this.dialog.onShow3();
        AnchorDialog.traceForbidden(1, this.dialog.videoId, 7, 2, this.dialog.userId);
    }
}
