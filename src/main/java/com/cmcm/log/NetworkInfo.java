/*
 * Maps the network type string that AppEnvUtils reports for the application context to an integer
 * code: WIFI gives 5, 2G gives 2, 3G gives 3 and 4G gives 4. Any other string gives NO (1),
 * whatever NetworkMonitor reports, because all three remaining branches return NO.
 */
package com.cmcm.log;

import android.text.TextUtils;

import com.cm.common.device.AppEnvUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.util.NetworkMonitor;

public class NetworkInfo {
    private static final int NO = 1;
    private static final int NET_2G = 2;
    private static final int NET_3G = 3;
    private static final int NET_4G = 4;
    private static final int WIFI = 5;

    public static int getNetworkType() {
        String netType = AppEnvUtils.getNetworkType(ApplicationDelegate.getContext());
        // TextUtils.equals accepts null, so a null type string fails every comparison and ends in
        // the NetworkMonitor branches.
        if (TextUtils.equals("WIFI", netType)) {
            return WIFI;
        } else if (TextUtils.equals("2G", netType)) {
            return NET_2G;
        } else if (TextUtils.equals("3G", netType)) {
            return NET_3G;
        } else if (TextUtils.equals("4G", netType)) {
            return NET_4G;
        } else if (!NetworkMonitor.mobileNetwork() && !NetworkMonitor.wifiNetwork()) {
            return NO;
        } else if (!NetworkMonitor.mobileNetwork() && NetworkMonitor.wifiNetwork()) {
            return NO;
        } else {
            return NO;
        }

    }
}
