/*
 * Removes the nickname field's hint when the field gains focus. It leaves the hint untouched on
 * focus loss or when the hint is already null or empty.
 */
package com.cmcm.user.account;

import android.view.View;

final class EditAttribActivityNicknameFocusListener implements View.OnFocusChangeListener {
    final EditAttribActivity activity;

    EditAttribActivityNicknameFocusListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // The null check comes before length, so a missing hint never reaches length().
        if (hasFocus && this.activity.nicknameInput.getHint() != null && this.activity.nicknameInput.getHint().length() != 0) {
            this.activity.nicknameInput.setHint("");
        }
    }
}
