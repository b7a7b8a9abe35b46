package com.cmcm.cmlive.activity.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Closes the keyboard bound to the title field's window, then runs access$10000.
 */
class UpLivePrepareFragmentHideKeyboardClickListener implements View.OnClickListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentHideKeyboardClickListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((InputMethodManager) this.fragment.titleEdit.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.fragment.titleEdit.getWindowToken(), 0);
        UpLivePrepareFragment.access$10000(this.fragment);
    }
}
