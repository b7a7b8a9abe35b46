package com.torrovex.cmvideo.chat.whisper.view;

/**
 * Posts the stored send result to the callback kept by onGiftSent. That callback must have been
 * set before this runs.
 */
final class WhisperInputMethodClosure10 implements Runnable {
    final WhisperInputMethod inputMethod;
    final boolean success;
    final Object content;

    WhisperInputMethodClosure10(WhisperInputMethod target, boolean success, Object content) {
        this.inputMethod = target;
        this.success = success;
        this.content = content;
    }

    @Override
    public final void run() {
        if (this.success) {
            this.inputMethod.sendResultCallback.onSuccess(this.content);
        } else {
            this.inputMethod.sendResultCallback.onFailure(this.content);
        }

    }
}
