/*
 * Click listener for the cover that hides the soft keyboard, calls access$10000, then
 * pickCoverWithPermission, and finally reports event 103.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.View;

class UpLivePrepareFragmentCoverClickListener implements View.OnClickListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentCoverClickListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.hideSoftInput();
        UpLivePrepareFragment.access$10000(this.fragment);
        UpLivePrepareFragment.pickCoverWithPermission(this.fragment);
        this.fragment.reportEvent(103);
    }
}
