package com.cmcm.cmlive.activity;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.live.royal.R;

/**
 * Runs on the main thread: ends the loading state and shows the cleared message.
 */
final class SettingActCacheClearedRunnable implements Runnable {
    final SettingActCacheCleanCallback cleanCallback;

    SettingActCacheClearedRunnable(SettingActCacheCleanCallback cleanCallback) {
        this.cleanCallback = cleanCallback;
    }

    @Override
    public final void run() {
        cleanCallback.clickListener.activity.hideLoading();
        // The application context is used so the toast still appears if the activity has closed.
        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.clear_data_over, 0);
    }
}
