package com.cmcm.cmlive.activity.fragment;

import android.view.View;

/**
 * Focuses the title field and opens the keyboard on it, then runs access$10000.
 */
class UpLivePrepareFragmentTitleClickListener implements View.OnClickListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentTitleClickListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.titleEdit.requestFocus();
        this.fragment.showSoftInput();
        UpLivePrepareFragment.access$10000(this.fragment);
    }
}
