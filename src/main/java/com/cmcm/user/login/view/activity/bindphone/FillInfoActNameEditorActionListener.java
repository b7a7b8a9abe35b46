/*
 * Hides the soft keyboard and consumes the event when the name field reports editor action 6 or
 * key code 66.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.view.KeyEvent;
import android.widget.TextView;

final class FillInfoActNameEditorActionListener implements TextView.OnEditorActionListener {
    final FillInfoAct activity;

    FillInfoActNameEditorActionListener(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event must be non-null: an action that arrives with a null event returns false even
        // when actionId is 6.
        if (event != null && (actionId == 6 || event.getKeyCode() == 66)) {
            this.activity.hideSoftInput();
            return true;
        }
        return false;
    }
}
