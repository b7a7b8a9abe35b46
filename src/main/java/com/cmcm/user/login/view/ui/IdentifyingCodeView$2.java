package com.cmcm.user.login.view.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * The hidden field is kept holding a single space. New text is moved into the boxes, and deleting
 * the space removes the last filled box.
 */
final class IdentifyingCodeView$2 implements TextWatcher {
    final IdentifyingCodeView codeView;
    String before;
    String after;

    IdentifyingCodeView$2(IdentifyingCodeView codeView) {
        this.codeView = codeView;
        before = "";
        after = "";
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        before = codeView.editText.getText().toString();
    }

    @Override
    public final void afterTextChanged(Editable s) {
        after = codeView.editText.getText().toString();
        String str = codeView.editText.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            // The trimmed text goes into the next empty box, then the field resets to " ". Setting
            // the text re-enters this watcher, where the trim is empty, so the reset does not
            // loop.
            codeView.setText(str);
            codeView.editText.setText(" ");
            codeView.editText.setSelection(1);
        }
        // Deleting the placeholder space clears the last filled box
        if (" ".equals(before) && "".equals(after)) {
            // The loop scans from the end, so only the last non-empty box is cleared and takes
            // back the focus look.
            for (int i = codeView.textViews.length - 1; i >= 0; i--) {
                TextView child = codeView.textViews[i];
                if (!child.getText().toString().trim().equals("")) {
                    child.setText("");
                    child.setBackground(codeView.focusBackground);
                    child.setHint("|");
                    if (i < codeView.textCount - 1) {
                        codeView.textViews[i + 1].setBackground(codeView.normalBackground);
                        codeView.textViews[i + 1].setHint("");
                    }
                    break;
                }
            }
            // The placeholder space is restored so that the next backspace fires this branch
            // again.
            codeView.editText.setText(" ");
            codeView.editText.setSelection(1);
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
