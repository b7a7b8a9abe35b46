package com.cmcm.letter.util;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.message.rong.BaseMsg;

/**
 * Result of a pre-send check for one message. It sends on true and marks the send state on
 * failure.
 */
public final class LetterDispatcherPreSendCheckCallback implements AsyncActionCallback {
    final LetterDispatcher dispatcher;
    final BaseMsg msg;

    public LetterDispatcherPreSendCheckCallback(LetterDispatcher dispatcher, BaseMsg msg) {
        this.dispatcher = dispatcher;
        this.msg = msg;
    }

    @Override
    public final void onResult(int code, Object obj) {
        if (code == 1) {
            // obj must be a Boolean when code is 1. False drops the send without changing the
            // state.
            if ((Boolean) obj) {
                msg.send();
            }
        } else {
            // 261 is the state stored when the check itself fails.
            msg.setSendState(261);
        }
    }
}
