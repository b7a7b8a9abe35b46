package com.cmcm.letter.view.chat;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

/**
 * Forwards an async result to the activity handler as message 105, with the code in arg1.
 */
final class LetterChatActOwnerProfileCallback implements AsyncActionCallback {
    final LetterChatAct act;

    LetterChatActOwnerProfileCallback(LetterChatAct letterChatAct) {
        this.act = letterChatAct;
    }

    @Override
    public final void onResult(int i, Object obj) {
        Message obtainMessage = this.act.handler.obtainMessage(105);
        obtainMessage.obj = obj;
        obtainMessage.arg1 = i;
        this.act.handler.sendMessage(obtainMessage);
    }
}
