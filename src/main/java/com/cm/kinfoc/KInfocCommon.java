/*
 * Static helpers for reporting: a privacy-consent flag, an environment string, a cached mobile
 * country code, and WiFi and general connectivity checks that swallow exceptions and answer false.
 */
package com.cm.kinfoc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cm.crash.Env;

public class KInfocCommon {
    
    /**
     * Whether the user authorized reporting (privacy consent); reports are sent only while set.
     */
    private static boolean enabled = false;
    
    public static boolean getEnabled() {
        return enabled;
    }

    public static void setPrivacyAuthorized(boolean enabled) {
        KInfocCommon.enabled = enabled;
    }
    
    public static String getEnv() {
        // Appending "" turns the version code into its decimal string.
        return Env.getVersionCodeAlt() + "";
    }
    
    private static String simOperator = null;
    /**
     * 获得SIM运营商代码的前三位（MCC），结果会被缓存
     */
    public static String getMcc(Context context) {
        // Only a successful lookup is cached, so a missing SIM or short code is retried on every
        // call; a null context still gets a cached value.
        if (!TextUtils.isEmpty(simOperator)) {
            return simOperator;
        }

        if (context == null)
            return null;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String simOperator = telephonyManager.getSimOperator();

        if (simOperator != null && simOperator.length() >= 3) {
            // Keeps the first three characters, e.g. "46001" becomes "460".
            String firstMnc = new StringBuilder().append(simOperator, 0, 3).toString();
            KInfocCommon.simOperator = firstMnc;
            return firstMnc;
        } else {
            return null;
        }
    }
    
    /**
     * 获得WiFi是否连接上
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        boolean connected = false;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
        }

        Boolean wifiConnected = false;
        // A failed getConnectionInfo leaves wifiInfo null, treated as address 0 and so not
        // connected.
        int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();

        boolean isWifiEnabled = wifiManager.isWifiEnabled();
        // Needs WiFi enabled and a nonzero IP address, so an interface with no address yet counts
        // as disconnected.
        wifiConnected = isWifiEnabled && ip != 0;

        connected = wifiConnected == null ? false : wifiConnected;
        return connected;
    }
    
    /**
     * 获得网络连接（不区分WiFi和Mobile）
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // True for any connected active network, WiFi or mobile; no active network or an
            // exception gives false.
            connected = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
        }
        return connected;
    }
}
