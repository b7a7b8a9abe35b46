package com.cmcm.letter.util;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.translate.LetterTranslateStatusMessage;

/**
 * Translation status result: the dispatcher is ready only when status is 0.
 */
public final class LetterDispatcherTranslateStatusCallback implements AsyncActionCallback {
    final LetterDispatcher dispatcher;

    public LetterDispatcherTranslateStatusCallback(LetterDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void onResult(int code, Object obj) {
        // On failure or an unexpected type, the ready state is left unchanged.
        if (code == 1 && obj instanceof LetterTranslateStatusMessage.Result) {
            LetterTranslateStatusMessage.Result result = (LetterTranslateStatusMessage.Result) obj;
            dispatcher.setReady(result.status == 0);
        }
    }
}
