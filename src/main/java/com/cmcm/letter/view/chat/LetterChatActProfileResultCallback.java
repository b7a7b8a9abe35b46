package com.cmcm.letter.view.chat;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

/**
 * Posts to the handler first and then sends message 103, so the message is queued after work
 * already pending.
 */
final class LetterChatActProfileResultCallback implements AsyncActionCallback {
    final LetterChatAct outer;

    LetterChatActProfileResultCallback(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void onResult(final int i, final Object obj) {
        // The code and payload are captured as finals for use inside the runnable.
        this.outer.handler.post(new Runnable() {
            @Override
            public final void run() {
                Message obtainMessage = outer.handler.obtainMessage(103);
                obtainMessage.obj = obj;
                obtainMessage.arg1 = i;
                outer.handler.sendMessage(obtainMessage);
            }
        });
    }
}
