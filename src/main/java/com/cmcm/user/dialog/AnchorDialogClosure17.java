package com.cmcm.user.dialog;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.live.royal.R;

/**
 * Report result: the toast and chat notice appear only for error code 1; every other code is
 * ignored.
 */
final class AnchorDialogClosure17 implements AsyncActionCallback {
    final AnchorDialog dialog;
    final String reason;

    AnchorDialogClosure17(AnchorDialog anchorDialog, String str) {
        this.dialog = anchorDialog;
        this.reason = str;
    }

    @Override
    public final void onResult(int errorCode, Object resultInfo) {
        switch (errorCode) {
            case 1:
                this.dialog.uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        ToastUtils.showResId(dialog.activity, R.string.report_submit, 0);
                        // Also posts the report to chat, only when the reported user owns the
                        // room, the room is live, and a reason exists.
                        if (TextUtils.equals(dialog.userId, dialog.ownerId) && dialog.videoInfo != null && (dialog.videoInfo.isLive() || dialog.videoInfo.isLiveRoom) && reason != null) {
                            AnchorDialog.sendReportToChat(dialog, reason.toString());
                        }
                    }
                });
                return;
            default:
                return;
        }
    }
}
