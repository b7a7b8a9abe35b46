package com.cmcm.cmlive.activity.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Treats the keyboard's done action as a tap on the start button.
 */
final class UpLivePrepareFragmentDoneActionListener implements TextView.OnEditorActionListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentDoneActionListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE; returning false leaves other actions to the default
        // handling.
        if (actionId != 6) {
            return false;
        }
        this.fragment.startLiveText.performClick();
        return true;
    }
}
