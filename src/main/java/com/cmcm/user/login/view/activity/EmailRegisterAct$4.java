package com.cmcm.user.login.view.activity;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountInfo;

/**
 * Callback for the register request, which may be invoked off the main thread.
 */
final class EmailRegisterAct$4 implements AsyncActionCallback {
    /**
     * This holds the last message sent. It is overwritten on each failure result.
     */
    Message message;
    final EmailRegisterAct activity;
    final AccountInfo info;

    EmailRegisterAct$4(EmailRegisterAct activity, AccountInfo accountInfo) {
        this.activity = activity;
        this.info = accountInfo;
    }

    @Override
    public final void onResult(int resultCode, Object result) {
        // All result handling is posted to the main-looper handler so it can touch the UI.
        this.activity.mainHandler.post(new EmailRegisterAct$4$1(this, resultCode, result));
    }
}
