/*
 * A broadcast receiver that, on each broadcast, logs that the network changed, looks up the active
 * network and logs it, then walks the static listener list while holding a static lock. The
 * listener interface declares no methods, and the loop does nothing with each listener.
 */
package com.cm.common.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cm.common.util.KLog;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateObserver extends BroadcastReceiver
{
    /**
     * A zero-length array used only as the monitor guarding listeners.
     */
    private static Integer lock[] = new Integer[0];
    private static NetworkStateObserver instance = null;

    public static interface NetworkStateListener
    {
    }

    private static List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        KLog.debug("NetworkStateObserver", "Network status changed.");
        NetworkInfo networkInfo = null;
        // A null context leaves networkInfo null. getActiveNetworkInfo also returns null when no
        // network is active, and both cases log as null.
        if (context != null)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        KLog.debug("NetworkStateObserver", "networkInfo:" + networkInfo);

        synchronized (lock)
        {
            for (NetworkStateListener listener : listeners)
            {
            }
        }
    }

}
