package com.cmcm.user.dialog;

import com.cm.common.common.AsyncActionCallback;

/**
 * Moves the group query result onto messageHandler's thread before any view is touched.
 */
final class AnchorDialogClosure8 implements AsyncActionCallback {
    final AnchorDialog dialog;

    AnchorDialogClosure8(AnchorDialog anchorDialog) {
        this.dialog = anchorDialog;
    }

    @Override
    public final void onResult(int retCode, Object result) {
        this.dialog.messageHandler.post(new GroupInfoUpdateTask(this, retCode, result));
    }
}
