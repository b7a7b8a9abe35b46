package com.cmcm.game.trivia.view;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Posted task that gives the field focus and opens the soft keyboard.
 */
final class PersonlTriviaActivityShowKeyboardRunnable implements Runnable {
    final PersonlTriviaActivity activity;
    final EditText editText;

    PersonlTriviaActivityShowKeyboardRunnable(PersonlTriviaActivity activity, EditText editText) {
        super();
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void run() {
        // The field is made focusable first, or requestFocus would fail and showSoftInput would
        // have no focused view.
        this.editText.setFocusable(true);
        this.editText.setFocusableInTouchMode(true);
        this.editText.requestFocus();
        ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.editText, 0);
    }
}
