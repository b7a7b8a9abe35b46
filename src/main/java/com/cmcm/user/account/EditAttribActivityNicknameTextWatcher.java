/*
 * Keeps the nickname clear button in step with the field. On each text change it records in
 * defaultFlag whether the field is empty and shows the button only when it is not.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cmcm.util.ShineUIHelper;
import android.view.View;

final class EditAttribActivityNicknameTextWatcher extends ShineUIHelper.SimpleTextWatcher {
    final EditAttribActivity activity;

    EditAttribActivityNicknameTextWatcher(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself rather than s, so the flag reflects its current full content.
        this.activity.defaultFlag = TextUtils.isEmpty(this.activity.nicknameInput.getText());
        ShineUIHelper.setVisibility(this.activity.nicknameClearView, this.activity.defaultFlag ? View.GONE : View.VISIBLE);
    }
}
