package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;

/**
 * Shows the location hint popup next to the location icon, saves that it was shown, and schedules
 * message 259 after two seconds.
 */
final class UpLivePrepareFragmentLocationTipRunnable implements Runnable {
    final UpLivePrepareFragment fragment;
    final View anchor;

    UpLivePrepareFragmentLocationTipRunnable(UpLivePrepareFragment fragment, View view) {
        this.fragment = fragment;
        this.anchor = view;
    }

    @Override
    public final void run() {
        // Skipped if the activity is gone, so no popup is shown on a dead window.
        if (this.fragment.isActivityAlive()) {
            int xOff = this.fragment.locationIcon.getMeasuredWidth();
            // Raises the popup by half the anchor's height plus half the icon's; with anchor 100
            // and icon 40, yOff is -70.
            int yOff = (-this.anchor.getMeasuredHeight()) / 2 - (this.fragment.locationIcon.getMeasuredHeight() / 2);
            new StringBuilder("UpLivePrepareFragment :: showNoLocationPermissionPopup xOff = ").append(xOff).append(" yOff = ").append(yOff);
            this.fragment.locationTipPopup.showAsDropDown(this.fragment.locationIcon, xOff, yOff);
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("uplive_prepare_location_show", true);
            this.fragment.mainHandler.sendEmptyMessageDelayed(259, 2000L);
        }
    }
}
