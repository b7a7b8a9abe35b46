package com.cmcm.user.dialog;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.letter.util.BlockadeConfirmInterface;
import com.cmcm.letter.util.BlockadeDialog;

/**
 * Block confirmation: marks the user blocked, finishes the block and reports whether this was a
 * block action.
 */
final class AnchorDialogClosure11 implements BlockadeConfirmInterface {
    final AnchorDialog dialog;
    final boolean isBlockAction;

    AnchorDialogClosure11(AnchorDialog anchorDialog, boolean z) {
        this.dialog = anchorDialog;
        this.isBlockAction = z;
    }

    @Override
    public final void onConfirm() {
        this.dialog.isBlocked = true;
        BaseTracer baseTracer = new BaseTracerImpl("kewl_block_cl");
        baseTracer.set("kid", 2);
        baseTracer.set("click", 1);
        AnchorDialog.finishBlockAction(this.dialog);
        // Second argument is 2 for a block action, 0 otherwise.
        BlockadeDialog.reportBlockAction(5, this.isBlockAction ? 2 : 0, 2);
    }

    @Override
    public final void onCancel() {
    }
}
