package com.torrovex.cmvideo.chat.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback given the state machine; it discards every result.
 */
final class IMStateMachineBlacklistAddCallback implements AsyncActionCallback {
    final IMStateMachine stateMachine;

    IMStateMachineBlacklistAddCallback(IMStateMachine im) {
        this.stateMachine = im;
    }

    @Override
    public final void onResult(int errorCode, Object result) {
        // The result is ignored
    }
}
