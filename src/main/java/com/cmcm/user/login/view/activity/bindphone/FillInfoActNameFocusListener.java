/*
 * When the name field gains focus, its text is cleared and set to the normal color. When it loses
 * focus, the activity submits the info with mode 0.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.view.View;

final class FillInfoActNameFocusListener implements View.OnFocusChangeListener {
    final FillInfoAct activity;

    FillInfoActNameFocusListener(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.nameEdit.setText("");
            this.activity.nameEdit.setTextColor(FillInfoAct.normalColor);
            return;
        }
        this.activity.submitInfo(0);
    }
}
