package com.cmcm.user.account;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

/**
 * Hands the async result to the main-thread handler, with the code in arg1 and the payload in obj.
 */
final class EditInterestActivity$1 implements AsyncActionCallback {
    final EditInterestActivity activity;

    EditInterestActivity$1(EditInterestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int i, Object obj) {
        Message message = Message.obtain();
        message.obj = obj;
        message.arg1 = i;
        activity.handler.sendMessage(message);
    }
}
