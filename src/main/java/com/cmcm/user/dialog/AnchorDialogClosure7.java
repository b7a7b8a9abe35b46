package com.cmcm.user.dialog;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountInfo;

/**
 * Stores the account only on code 1, but message 201 is always sent, so its handler must cope with
 * a stale or null accountInfo.
 */
final class AnchorDialogClosure7 implements AsyncActionCallback {
    final AnchorDialog dialog;

    AnchorDialogClosure7(AnchorDialog anchorDialog) {
        this.dialog = anchorDialog;
    }

    @Override
    public final void onResult(int errorCode, Object resultInfo) {
        switch (errorCode) {
            case 1:
                this.dialog.accountInfo = (AccountInfo) resultInfo;
                break;
        }
        Message msg = this.dialog.messageHandler.obtainMessage(201);
        this.dialog.messageHandler.sendMessage(msg);
    }
}
