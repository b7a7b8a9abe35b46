/*
 * Forwards the outcome of a poster deletion to the activity's handler as message 7. The result
 * code goes in arg1 and the poster item in obj, so the handler knows which item the result is for.
 */
package com.cmcm.user.account;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

final class EditAttribActivityDeletePosterCallback implements AsyncActionCallback {
    final EditAttribActivity activity;
    final AccountInfo.PosterItem item;

    EditAttribActivityDeletePosterCallback(EditAttribActivity activity, AccountInfo.PosterItem posterItem) {
        this.activity = activity;
        this.item = posterItem;
    }

    @Override
    public final void onResult(int code, Object resultObj) {
        // Message.obtain takes a pooled message with no target; sendMessage on the handler sets
        // it.
        Message message = Message.obtain();
        message.arg1 = code;
        message.obj = this.item;
        message.what = 7;
        this.activity.messageHandler.sendMessage(message);
    }
}
