package com.cmcm.letter.view.chat;

import com.cm.common.common.AsyncActionCallback;

/**
 * Marks the adapter request as succeeded only when the result code is 1; other codes are ignored.
 */
final class LetterChatActStrangerReportCallback implements AsyncActionCallback {
    final LetterChatAct outer;

    LetterChatActStrangerReportCallback(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void onResult(int i, Object obj) {
        if (i == 1) {
            this.outer.adapter.requestSucceeded = true;
        }
    }
}
