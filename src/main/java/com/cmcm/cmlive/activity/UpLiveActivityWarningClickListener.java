/*
 * Click listener for a warning hint: on click it hides the hint view and, only when the activity's
 * prepareFragment is non-null, calls startLive on it.
 */
package com.cmcm.cmlive.activity;

import android.view.View;

public class UpLiveActivityWarningClickListener implements View.OnClickListener {
    final View hintView;
    final UpLiveActivity activity;

    public UpLiveActivityWarningClickListener(UpLiveActivity this$0, View view) {
        this.activity = this$0;
        this.hintView = view;
    }

    @Override
    public void onClick(View v) {
        this.hintView.setVisibility(View.GONE);
        if (this.activity.prepareFragment != null) {
            this.activity.prepareFragment.startLive();
        }
    }
}
