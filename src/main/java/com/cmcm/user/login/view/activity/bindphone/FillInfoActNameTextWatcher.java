/*
 * Recomputes the name state on each text change. The trimmed text decides nameValid, is stored as
 * pendingHint and triggers onReplay, and empty text hides the recommended names.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.text.TextUtils;

import com.cmcm.util.UIUtil;
import android.view.View;

final class FillInfoActNameTextWatcher extends UIUtil.SimpleTextWatcher {
    final FillInfoAct activity;

    FillInfoActNameTextWatcher(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String name = this.activity.nameEdit.getText().toString().trim();
        // Trimming comes first, so a name made only of spaces, such as "   ", counts as empty and
        // invalid.
        this.activity.nameValid = !TextUtils.isEmpty(name);

        this.activity.pendingHint = name;
        this.activity.onReplay();

        if (TextUtils.isEmpty(name)) {
            this.activity.recommendNameLayout.setVisibility(View.GONE);
        }
    }
}
