package com.cmcm.user;

import android.os.SystemClock;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.live.royal.R;

/**
 * Shows the network-error toast of the video lists, at most once in a toast's length, so that
 * several lists failing together show it once.
 */
public class NetworkToastHelper {
    private static final long INTERVAL = 2000;
    private static final NetworkToastHelper INSTANCE = new NetworkToastHelper();
    private long lastShownTime;

    public static NetworkToastHelper getInstance() {
        return INSTANCE;
    }

    public final synchronized void showNetworkErrorToast() {
        long now = SystemClock.elapsedRealtime();
        if (lastShownTime != 0 && now - lastShownTime < INTERVAL) {
            return;
        }
        lastShownTime = now;
        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.tips_network_error, 0);
    }
}
