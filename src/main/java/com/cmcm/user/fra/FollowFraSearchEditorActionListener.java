/*
 * Hides FollowFra's keyboard when the search field's IME reports done, next or no specific action.
 */
package com.cmcm.user.fra;

import android.view.KeyEvent;
import android.widget.TextView;

final class FollowFraSearchEditorActionListener implements TextView.OnEditorActionListener {
    final FollowFra followFra;

    FollowFraSearchEditorActionListener(FollowFra followFra) {
        this.followFra = followFra;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6, 5 and 0 match EditorInfo's IME_ACTION_DONE, IME_ACTION_NEXT and IME_NULL; true is
        // returned for every action, so default IME handling never runs.
        if (actionId == 6 || actionId == 5 || actionId == 0) {
            this.followFra.hideKeyboard();
        }
        return true;
    }
}
