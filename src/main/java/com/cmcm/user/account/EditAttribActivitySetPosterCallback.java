/*
 * Forwards the result of setting a poster to the activity's handler as message 6. The code goes in
 * arg1 and the poster item in obj, the same layout the delete callback uses under message 7.
 */
package com.cmcm.user.account;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

final class EditAttribActivitySetPosterCallback implements AsyncActionCallback {
    final EditAttribActivity activity;
    final AccountInfo.PosterItem item;

    EditAttribActivitySetPosterCallback(EditAttribActivity activity, AccountInfo.PosterItem posterItem) {
        this.activity = activity;
        this.item = posterItem;
    }

    @Override
    public final void onResult(int code, Object resultObj) {
        Message message = Message.obtain();
        message.arg1 = code;
        message.obj = this.item;
        message.what = 6;
        this.activity.messageHandler.sendMessage(message);
    }
}
