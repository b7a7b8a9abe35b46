package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Called when the clean finishes, possibly on a background thread. It moves the work to the main
 * thread.
 */
final class SettingActCacheCleanCallback implements AsyncActionCallback {
    final SettingActCleanCacheClickListener clickListener;

    SettingActCacheCleanCallback(SettingActCleanCacheClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onResult(int result, Object value) {
        // The result values are ignored. Every outcome is shown as finished.
        clickListener.activity.mainHandler.post(new SettingActCacheClearedRunnable(this));
    }
}
