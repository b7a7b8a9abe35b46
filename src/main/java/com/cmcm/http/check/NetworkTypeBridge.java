package com.cmcm.http.check;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cm.common.runtime.ApplicationDelegate;

/**
 * Tells the host check whether the device is online and on Wi-Fi.
 */
public class NetworkTypeBridge {
    private static final NetworkTypeBridge INSTANCE = new NetworkTypeBridge();

    public static NetworkTypeBridge getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationDelegate.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
