package com.torrovex.cmvideo.chat.whisper.view;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.BloodEyeApplication;
import com.live.royal.R;

/**
 * Updates the input for the presenter's greeting state. While a greeting is possible, the hint
 * text is cleared and the coin hint shows instead when the field is empty.
 */
final class WhisperInputMethodClosure2 implements Runnable {
    final WhisperInputMethod inputMethod;

    WhisperInputMethodClosure2(WhisperInputMethod target) {
        this.inputMethod = target;
    }

    @Override
    public final void run() {
        // Assumes the presenter is already set.
        if (this.inputMethod.presenter.canSendGreeting()) {
            if (TextUtils.isEmpty(this.inputMethod.inputField.getText().toString())) {
                this.inputMethod.coinHintLayout.setVisibility(View.VISIBLE);
            }

            this.inputMethod.inputField.setHint("");
        } else {
            if (this.inputMethod.coinHintLayout.getVisibility() == View.VISIBLE) {
                this.inputMethod.coinHintLayout.setVisibility(View.GONE);
            }

            this.inputMethod.inputField.setHint(BloodEyeApplication.getInstance().getString(R.string.say_something));
        }

    }
}
