package com.torrovex.cmvideo.chat.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback given the state machine; it discards every result.
 */
final class IMStateMachineBlacklistRemoveCallback implements AsyncActionCallback {
    final IMStateMachine stateMachine;

    IMStateMachineBlacklistRemoveCallback(IMStateMachine im) {
        this.stateMachine = im;
    }

    @Override
    public final void onResult(int errorCode, Object obj) {
        // The result is ignored
    }
}
