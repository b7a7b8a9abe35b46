package com.ralviria.recordlib.service.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cm.common.runtime.ApplicationDelegate;

/**
 * The kind of network the device is on, read again by updateNetwork(): Wi-Fi, mobile, and
 * whether the mobile network is a fast one (3G and later).
 */
public class NetworkMonitor {

    /**
     * Told when the stream cannot keep up with the network.
     */
    public interface OnNetworkPoorListener {
        void onNetworkPoor(int what);
    }

    private static volatile boolean sWifi;
    private static volatile boolean sMobile;
    private static volatile boolean sFastMobile;
    private static volatile boolean sChecked;

    public static synchronized void updateNetwork() {
        Context context = ApplicationDelegate.getContext();
        if (context == null) {
            publish(false, false, false);
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null || !info.isConnected()) {
            publish(false, false, false);
            return;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            publish(true, false, false);
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            publish(false, true, isFastSubtype(info.getSubtype()));
        } else {
            publish(false, false, false);
        }
    }

    private static void publish(boolean wifi, boolean mobile, boolean fastMobile) {
        sWifi = wifi;
        sMobile = mobile;
        sFastMobile = fastMobile;
        sChecked = true;
    }

    private static boolean isFastSubtype(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    private static void ensureChecked() {
        if (!sChecked) {
            updateNetwork();
        }
    }

    public static boolean wifiNetwork() {
        ensureChecked();
        return sWifi;
    }

    public static boolean mobileNetwork() {
        ensureChecked();
        return sMobile;
    }

    public static boolean isFastNetDataNetWork() {
        ensureChecked();
        return sFastMobile;
    }
}
