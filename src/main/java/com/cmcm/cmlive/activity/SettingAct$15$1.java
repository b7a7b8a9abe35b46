package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Called when the clean finishes, possibly on a background thread. It moves the work to the main
 * thread.
 */
final class SettingAct$15$1 implements AsyncActionCallback {
    final SettingAct$15 clickListener;

    SettingAct$15$1(SettingAct$15 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onResult(int result, Object value) {
        // The result values are ignored. Every outcome is shown as finished.
        clickListener.activity.mainHandler.post(new SettingAct$15$1$1(this));
    }
}
