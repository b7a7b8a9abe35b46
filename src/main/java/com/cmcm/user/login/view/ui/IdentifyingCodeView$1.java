package com.cmcm.user.login.view.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the cursor at the end of the hidden field whenever it is touched. Returning false lets
 * normal touch handling go on.
 */
final class IdentifyingCodeView$1 implements View.OnTouchListener {
    final IdentifyingCodeView codeView;

    IdentifyingCodeView$1(IdentifyingCodeView codeView) {
        this.codeView = codeView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        String editValue = codeView.editText.getText().toString();
        codeView.editText.setSelection(editValue.length());
        return false;
    }
}
