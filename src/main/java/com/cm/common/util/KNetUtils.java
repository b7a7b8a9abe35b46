/*
 * Reports whether the application's active network exists and is available, answering false when
 * the application context, the connectivity service or the network info is missing.
 */
package com.cm.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cm.common.runtime.ApplicationDelegate;

public class KNetUtils {

    public static boolean isNetworkAvailable() {
        Context context = ApplicationDelegate.getApplication();
        if (context == null) {
            return false;
        }
        boolean ret = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Any exception from the query leaves ret false instead of propagating to the caller.
            try {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                ret = (networkInfo != null && networkInfo.isAvailable());
            } catch (Exception e) {
                // treat any failure as no network
            }
        }
        return ret;
    }

}
