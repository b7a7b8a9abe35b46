/*
 * Watches an edit field for BonusSettingDialog and, after each change, passes the full new text to
 * the dialog through access$5400; the before-change and on-change callbacks do nothing.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.text.Editable;
import android.text.TextWatcher;

final class BonusSettingDialogClosure14 implements TextWatcher {
    final BonusSettingDialog dialog;

    BonusSettingDialogClosure14(BonusSettingDialog dialog) {
        this.dialog = dialog;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
    }

    public final void afterTextChanged(Editable s) {
        // A null Editable is ignored, so the dialog is never handed null text.
        if (s == null) {
            return;
        }

        String text = s.toString();
        BonusSettingDialog.access$5400(dialog, text);
    }
}
