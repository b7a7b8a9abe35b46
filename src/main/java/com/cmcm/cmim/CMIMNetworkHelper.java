/*
 * Tracks network connectivity for the library. A broadcast receiver registered for
 * connectivity-change intents stores a CMIMNetworkInfo in a shared cache and records a pending
 * delay, which other code reads once through consumePendingDelay. getNetworkInfo returns the
 * cached value for up to one second, and otherwise rebuilds it by scanning all networks on API 21
 * and later, or only the active network before that. Both paths convert through toNetworkInfo,
 * which adds the Wi-Fi RSSI and the last GSM signal strength recorded by the listener that
 * listenSignalStrength installs. State is kept in volatile static fields, and only pendingDelay is
 * also guarded by lock.
 */
package com.cmcm.cmim;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Networking status info.
 */
public final class CMIMNetworkHelper extends BroadcastReceiver {

    /**
     * Snapshot built by toNetworkInfo. type is 0 by default, 1 for Wi-Fi, 2 to 4 for mobile
     * generations, -1 for an unknown mobile subtype, 1000 plus the subtype for other mobile
     * subtypes, and 2000 plus the type for other network types; rssi can hold one of getWifiRssi's
     * status codes instead of a reading.
     */
    public static class CMIMNetworkInfo {
        public int type;
        public boolean connected;
        public boolean available;
        public int rssi;
        public int signalLevel;

        /**
         * Checks network is online or not.
         */
        public final boolean isOnline() {
            // A network that is available but not connected, or the reverse, counts as offline.
            return connected && available;
        }
    }

    /**
     * Networking BroadcastReceiver.
     */
    protected static volatile CMIMNetworkHelper instance = null;

    /**
     * Gets singleton receiver.
     */
    private static CMIMNetworkHelper getInstance() {
        // Double-checked locking; the volatile field makes the fully built receiver visible to
        // threads that skip the synchronized block.
        if (instance == null) {
            synchronized (CMIMNetworkHelper.class) {
                if (instance == null) {
                    instance = new CMIMNetworkHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Register Network change receiver.
     *
     * @param context context.
     */
    public static void register(Context context) {
        if (context == null) {
            return;
        }

        // Register broadcast receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The same singleton is registered from every context, so all broadcasts update the same
        // static cache and delay.
        context.registerReceiver(getInstance(), filter);
    }

    /**
     * BroadcastReceiver Callback.
     *
     * @param context Context.
     * @param intent  Intent.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || action.length() <= 0) {
            // An intent without an action records -1, which the consumer can tell apart from 0,
            // meaning nothing is pending.
            setPendingDelay(-1);
            return;
        }

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            ConnectivityManager cm = null;

            // Gets current info.
            CMIMNetworkInfo networkInfo = null;
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = null;
                info = cm.getActiveNetworkInfo();

                if (info != null) {
                    // Keeps the info from this broadcast fresh for one second; for example, a
                    // broadcast at t=5000 makes getNetworkInfo return it without a new query until
                    // t=6000.
                    cacheExpireTime = System.currentTimeMillis() + 1000L;
                    lastChangeTime = System.currentTimeMillis();
                    networkInfo = toNetworkInfo(info);
                    cachedNetworkInfo = networkInfo;
                    // Sets Delay 1s.
                    setPendingDelay(1000);
                    if (networkInfo != null) {
                        // Logging.
                        CMIMCore.writeLogContent(true, "CMIM_NETWORK_STATE_CHANGED "
                                + networkInfo.type + "/" + networkInfo.connected
                                + "/" + networkInfo.available);
                    } else {
                        CMIMCore.writeLogContent(true, "CMIM_NETWORK_STATE_CHANGED_UNKNOW");
                    }
                    return;
                }
            }
            // Reached when there is no connectivity manager or no active network; the cache is
            // left as it was, and a longer 2000 ms delay is recorded.
            CMIMCore.writeLogContent(true, "CMIM_NETWORK_STATE_CHANGE_DISABLED!");
            lastChangeTime = System.currentTimeMillis();
            // Sets Delay 2s.
            setPendingDelay(2000);
        }
    }

    /**
     * Gets network changed pending delay.
     *
     * @return pending delay milliseconds.
     */
    public static long consumePendingDelay() {
        synchronized (lock) {
            // Reading and resetting under the lock hands each recorded delay out once, so a second
            // call returns 0 until the next broadcast.
            long result = pendingDelay;
            pendingDelay = 0;
            return result;
        }
    }

    /**
     * Networking state changed.
     *
     * @param delay delay in millis.
     */
    private static void setPendingDelay(int delay) {
        synchronized (lock) {
            // Overwrites any delay that has not been consumed, so only the latest broadcast's
            // delay survives.
            pendingDelay = delay;
        }
    }

    /**
     * Gets network status info.
     *
     * @return network info.
     */
    public static CMIMNetworkInfo getNetworkInfo(boolean forceRefresh) {
        // If cached info has not expired, return it directly.
        if (System.currentTimeMillis() < cacheExpireTime
                && cachedNetworkInfo != null && !forceRefresh) {
            // forceRefresh bypasses a cache that is still fresh; the expiry is pushed one second
            // ahead before querying.
            return cachedNetworkInfo;
        }

        // 1 second expires.
        cacheExpireTime = System.currentTimeMillis() + 1000;

        // getAllNetworks exists only from API 21, which is why older devices fall back to the
        // active network alone.
        if (Build.VERSION.SDK_INT >= 21) {
            cachedNetworkInfo = queryAllNetworksInfo();
        } else {
            cachedNetworkInfo = queryActiveNetworkInfo();
        }
        if (cachedNetworkInfo == null) {
            // Callers never get null; when nothing is found they get an empty info with type 0,
            // not connected and not available.
            cachedNetworkInfo = new CMIMNetworkInfo();
        }

        return cachedNetworkInfo;
    }

    /**
     * Gets all networks info.
     */
    @TargetApi(21)
    private static CMIMNetworkInfo queryAllNetworksInfo() {
        Application application = CMIMBaseHelper.getInstance().getApplication();
        if (application == null) {
            return null;
        }

        ConnectivityManager cm = null;
        Network[] listNetwork = null;
        try {
            cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                listNetwork = null;
            } else {
                listNetwork = cm.getAllNetworks();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            listNetwork = null;
        } catch (Exception e) {
            e.printStackTrace();
            listNetwork = null;
        } catch (Throwable e) {
            e.printStackTrace();
            listNetwork = null;
        }

        // A missing manager or an empty network list yields null, which getNetworkInfo replaces
        // with an empty info.
        if (cm == null) {
            return null;
        } else if (listNetwork == null || listNetwork.length <= 0) {
            return null;
        }

        // Utility for getting info about a network.
        CMIMNetworkInfo info = null;
        // Each usable network overwrites info, so the last available and connected one in
        // getAllNetworks order wins; for example, Wi-Fi followed by a connected mobile network
        // reports mobile.
        for (Network network : listNetwork) {
            NetworkInfo usefulInfo = null;
            try {
                usefulInfo = cm.getNetworkInfo(network);
            } catch (NullPointerException e) {
                e.printStackTrace();
                usefulInfo = null;
            } catch (Exception e) {
                e.printStackTrace();
                usefulInfo = null;
            } catch (Throwable e) {
                e.printStackTrace();
                usefulInfo = null;
            }
            if (usefulInfo == null) {
                continue;
            } else if (!usefulInfo.isAvailable()) {
                continue;
            } else if (!usefulInfo.isConnected()) {
                continue;
            } else {
                info = toNetworkInfo(usefulInfo);
            }
        }

        return info;
    }

    /**
     * Gets active network info.
     */
    private static CMIMNetworkInfo queryActiveNetworkInfo() {
        // Path used before API 21: only the active network is considered, and any failure to reach
        // it yields null.
        Application application = CMIMBaseHelper.getInstance().getApplication();
        if (application == null) {
            return null;
        }

        NetworkInfo activeNetwork = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // Nothing to be done.
            activeNetwork = null;
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing to be done.
            activeNetwork = null;
        } catch (Throwable e) {
            e.printStackTrace();
            // Nothing to be done.
            activeNetwork = null;
        }

        if (activeNetwork == null) {
            return null;
        }
        return toNetworkInfo(activeNetwork);
    }

    /**
     * Converts system NetworkInfo to custom NetworkInfo.
     *
     * @param networkInfo system NetworkInfo.
     */
    private static CMIMNetworkInfo toNetworkInfo(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return null;
        }

        CMIMNetworkInfo result = new CMIMNetworkInfo();
        // Default type code for an unhandled path; the switch below overwrites it in every case
        // shown.
        result.type = NETWORK_TYPE_NO_WIFI;
        result.available = networkInfo.isAvailable();
        result.connected = networkInfo.isConnected();

        // The Wi-Fi RSSI is read whatever the network type, so mobile results also carry a Wi-Fi
        // reading or a status code.
        result.rssi = getWifiRssi();
        // Stays 10000 until the callback from listenSignalStrength delivers a first reading.
        result.signalLevel = gsmSignalStrength;

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                result.type = NETWORK_TYPE_WIFI;
                break;

            case ConnectivityManager.TYPE_MOBILE:
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        // A mobile network with an unknown subtype is marked -1 instead of getting
                        // an offset code.
                        result.type = -1;
                        break;

                    case TelephonyManager.NETWORK_TYPE_1xRTT:     // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA:      // ~ 14-64  kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE:      // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_GPRS:      // ~ 100 kbps
                    case TelephonyManager.NETWORK_TYPE_IDEN:      // ~ 25 kbps
                        result.type = NETWORK_TYPE_MOBILE_2G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:    // ~ 400-1000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:    // ~ 600-1400 kbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA:     // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA:      // ~ 700-1700 kbps
                    case TelephonyManager.NETWORK_TYPE_HSPAP:     // ~ 10-20 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA:     // ~ 1-23 Mbps
                    case TelephonyManager.NETWORK_TYPE_EHRPD:     // ~ 1-2 Mbps
                    case TelephonyManager.NETWORK_TYPE_UMTS:      // ~ 400-7000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:  // ~ 5 Mbps
                        result.type = NETWORK_TYPE_MOBILE_3G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        // LTE takes code 4, continuing the 2 and 3 used for the other generations.
                        result.type = 4;
                        break;

                    default:
                        // The offset keeps unlisted subtypes distinct from the small codes; for
                        // example, subtype 18 becomes 1018.
                        result.type = networkInfo.getSubtype() + 1000;
                }
                break;

            default:
                // Non-Wi-Fi, non-mobile types are offset by 2000; for example, TYPE_ETHERNET (9)
                // becomes 2009.
                result.type = networkInfo.getType() + 2000;
                break;
        }
        return result;
    }

    /**
     * Returns the RSSI of the current Wi-Fi connection. It returns 10000 to 10003 when the
     * application, context, manager or connection info is missing, and -10010 or -10011 when the
     * lookup throws.
     */
    private static int getWifiRssi() {
        Application application = CMIMBaseHelper.getInstance().getApplication();
        if (application == null) {
            return 10000;
        }

        Context context1 = application.getApplicationContext();
        if (context1 == null) {
            return 10001;
        }

        WifiManager wifiMan = null;
        WifiInfo wifiInf = null;
        try {
            wifiMan = (WifiManager) context1.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan == null) {
                return 10002;
            }
            wifiInf = wifiMan.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return -10010;
        } catch (Throwable t) {
            t.printStackTrace();
            return -10011;
        }
        if (wifiInf == null) {
            return 10003;
        }

        int rssiInt = -999;
        // Concatenating with an empty string never gives null or an empty string, so the parse
        // always runs; -999 is returned only if parsing fails.
        String rssiString = wifiInf.getRssi() + "";
        if (rssiString != null && !rssiString.isEmpty()) {
            try {
                rssiInt = Integer.parseInt(rssiString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return rssiInt;
    }

    /**
     * Installs a listener that copies GSM signal strength into the shared static field. A null
     * context falls back to the application context; 10000 to 10002 report a missing piece, and 0
     * reports success.
     */
    public static int listenSignalStrength(Context context) {
        if (context == null) {
            Application application = CMIMBaseHelper.getInstance().getApplication();
            if (application == null) {
                return 10000;
            }
            context = application.getApplicationContext();
            if (context == null) {
                return 10001;
            }
        }

        TelephonyManager telephonyMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyMan == null) {
            return 10002;
        }

        PhoneStateListener callback = new PhoneStateListener() {
            @Override
            public final void onServiceStateChanged(ServiceState serviceState) {
                // 0: STATE_IN_SERVICE, 1: STATE_OUT_OF_SERVICE
                // 2: STATE_EMERGENCY_ONLY, 3: STATE_POWER_OFF
                serviceState.getState();
                super.onServiceStateChanged(serviceState);
            }

            @Override
            public final void onSignalStrengthsChanged(SignalStrength signal) {
                // Returns [0, 31], 0 is very bad, 31 is the strongest.
                gsmSignalStrength = signal.getGsmSignalStrength();
    			super.onSignalStrengthsChanged(signal);
            }
        };
        // Only signal-strength events are requested; each call registers a new listener object.
        telephonyMan.listen(callback, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return 0;
    }

    private static final int NETWORK_TYPE_NO_WIFI = 0;
    private static final int NETWORK_TYPE_WIFI = 1;
    private static final int NETWORK_TYPE_MOBILE_2G = 2;
    private static final int NETWORK_TYPE_MOBILE_3G = 3;

    // Networking cache state.
    protected static volatile CMIMNetworkInfo cachedNetworkInfo = null;
    protected static volatile long lastChangeTime = 0L;
    protected static volatile long cacheExpireTime = 0L;
    /**
     * Milliseconds to wait after a network change, or -1 when a broadcast had no action; reset to
     * 0 by consumePendingDelay.
     */
    protected static volatile long pendingDelay = 0L;
    /**
     * Initial value, kept until the first signal-strength callback overwrites it.
     */
    protected static volatile int gsmSignalStrength = 10000;

    // Lock Object.
    protected static final Object lock = new Object();
}
