/*
 * Reports a video upload result to the activity's handler as message 4. The poster string and
 * caption are packed into a new PosterItem so the handler receives a ready item.
 */
package com.cmcm.user.account;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

final class EditAttribActivityUpVideoCallback implements AsyncActionCallback {
    final EditAttribActivity activity;
    final String poster;
    final String caption;

    EditAttribActivityUpVideoCallback(EditAttribActivity activity, String poster, String caption) {
        this.activity = activity;
        this.poster = poster;
        this.caption = caption;
    }

    @Override
    public final void onResult(int code, Object resultObj) {
        Message message = this.activity.messageHandler.obtainMessage();
        message.what = 4;
        // The poster string fills both of the first two PosterItem arguments, and the item is
        // built for every code, not only success.
        message.obj = new AccountInfo.PosterItem(this.poster, this.poster, this.caption);
        message.arg1 = code;
        this.activity.messageHandler.sendMessage(message);
    }
}
