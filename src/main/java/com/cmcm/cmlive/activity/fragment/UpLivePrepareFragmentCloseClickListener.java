package com.cmcm.cmlive.activity.fragment;

import android.view.View;

/**
 * Closes the keyboard before finishing the activity so it is not left open over the next screen.
 */
class UpLivePrepareFragmentCloseClickListener implements View.OnClickListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentCloseClickListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.hideSoftInput();
        this.fragment.activity.finish();
    }
}
