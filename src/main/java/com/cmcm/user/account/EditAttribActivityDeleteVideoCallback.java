/*
 * Posts the result of a video deletion to the activity's handler as message 3, with the result
 * code in arg1 and no payload.
 */
package com.cmcm.user.account;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

final class EditAttribActivityDeleteVideoCallback implements AsyncActionCallback {
    final EditAttribActivity activity;

    EditAttribActivityDeleteVideoCallback(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object resultObj) {
        // obtainMessage already binds the message to this handler; the callback's result object is
        // dropped.
        Message message = this.activity.messageHandler.obtainMessage();
        message.what = 3;
        message.arg1 = code;
        this.activity.messageHandler.sendMessage(message);
    }
}
