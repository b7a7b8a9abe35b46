package com.cmcm.letter.view.chat;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

/**
 * Forwards an async result to the activity handler as message 107, carrying the request's what
 * value in arg2.
 */
final class LetterChatActFamilyGuideFlagCallback implements AsyncActionCallback {
    final LetterChatAct outer;
    final int what;

    LetterChatActFamilyGuideFlagCallback(LetterChatAct letterChatAct, int i) {
        this.outer = letterChatAct;
        this.what = i;
    }

    @Override
    public final void onResult(int i, Object obj) {
        Message obtainMessage = this.outer.handler.obtainMessage(107);
        obtainMessage.obj = obj;
        obtainMessage.arg1 = i;
        obtainMessage.arg2 = this.what;
        this.outer.handler.sendMessage(obtainMessage);
    }
}
