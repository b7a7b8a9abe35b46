package com.cmcm.user.dialog;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.kotlin.message.ResultListener;
import com.cmcm.user.guardin.GuardStarView;
import com.cmcm.user.guardin.message.GuardInfos;
import com.ixvatra.security.util.MemoryDialog;

import org.jetbrains.annotations.Nullable;

/**
 * Guard info listener; on a failed or null result it does nothing, so the views keep whatever they
 * showed before.
 */
final class AnchorDialogClosure9 implements ResultListener {
    final AnchorDialog dialog;
    final MemoryDialog memoryDialog;
    final GuardStarView starView;

    AnchorDialogClosure9(AnchorDialog anchorDialog, MemoryDialog memoryDialog, GuardStarView guardStarView) {
        this.dialog = anchorDialog;
        this.memoryDialog = memoryDialog;
        this.starView = guardStarView;
    }

    @Override
    public final void onResult(int errorCode, @Nullable Object result) {
        // Throws ClassCastException if the result is not a GuardInfos.
        GuardInfos infos = (GuardInfos) result;
        if (errorCode == 1 && infos != null) {
            MainThreadHandler.post(new GuardInfoUpdateTask(this, infos));
        }
    }
}
