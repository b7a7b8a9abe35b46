package com.cm.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Network state of the device: whether a network is up, its type and its DNS servers.
 */
public class NetworkUtil {

    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * NETWORK_WIFI on Wi-Fi or ethernet, NETWORK_MOBILE on any other connected network, and
     * NETWORK_NONE when nothing is connected.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    private static List<String> listDnsServers() {
        List<String> servers = new ArrayList<String>();
        Context context = ApplicationDelegate.getContext();
        if (context == null) {
            return servers;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return servers;
        }
        try {
            Network network = cm.getActiveNetwork();
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            if (properties != null) {
                for (InetAddress address : properties.getDnsServers()) {
                    servers.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return servers;
    }

    /**
     * The DNS servers of the active network, separated by ",".
     */
    public static String getDnsServers() {
        return TextUtils.join(",", listDnsServers());
    }

    /**
     * The first DNS server of the active network, or "" when none is known.
     */
    public static String getDnsIp() {
        List<String> servers = listDnsServers();
        return servers.isEmpty() ? "" : servers.get(0);
    }
}
