/*
 * Reads device and app facts from Android APIs: the connected network class, serial, Android ID,
 * brand, model, and an app version string with its channel. The Android ID is kept in a static
 * field once a non-null value is read. Version and channel are loaded together by
 * ensureVersionInfo, which turns an integer version code from ApplicationDelegate into a dotted
 * string. After a successful load, getAppVersion and getChannel return the cached pair; a failed
 * load leaves both null and is tried again on the next call.
 */
package com.cm.common.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.KLog;
import com.ralviria.recordlib.service.util.LogHelper;

import java.net.URLEncoder;
import java.util.Locale;

public class AppEnvUtils {

    private static final String TAG = "AppEnvUtils";

    private static Locale locale;
    /**
     * Null until a lookup returns a value, so a null result is looked up again on the next call.
     */
    private static String androidId;

    /**
     * Also serves as the loaded flag: ensureVersionInfo returns early only when this is non-null,
     * and it sets appChannel in the same pass.
     */
    private static String appVersion;
    private static String appChannel;

    /**
     * Needs the network-state permission for getActiveNetworkInfo. Returns an empty string when
     * nothing is connected, when the network is neither Wi-Fi nor mobile, or when the mobile
     * subtype is not in the case lists below.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Cases fall through in groups, so each subtype returns the label at the end of
                // its group.
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:

                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:

                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                }
            }
        }
        return "";
    }

    /**
     * Build.getSerial() throws SecurityException without phone-state permission; the catch turns
     * that, or any other exception, into an empty string.
     */
    public static String getDeviceSerial() {
        String serial = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            LogHelper.d(TAG, "serial=================" + serial);
        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }
        return serial;

    }

    public static String getAndroidId(Context context) {
        if (androidId != null) {
            return androidId;
        }

        ContentResolver cr = context.getContentResolver();
        androidId = Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
        return androidId;
    }


    /**
     * Checks the field before entering the synchronized ensureVersionInfo; returns null if the
     * package lookup failed.
     */
    public static String getAppVersion(Context context) {
        if (appVersion != null) {
            return appVersion;
        }

        ensureVersionInfo(context);
        return appVersion;
    }





    public static String getPhoneBrand() {
        return Build.BRAND;
    }


    /**
     * The install channel, read together with the version.
     */
    public static String getChannel(Context context) {
        // Calls ensureVersionInfo every time; it returns at once when the version is already set.
        ensureVersionInfo(context);
        return appChannel;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Example: a brand containing a space comes back with a plus in its place; if encoding throws,
     * the empty string set above is returned.
     */
    public static String getEncodedBrand() {
        String encodeBrand = "";
        try {
            encodeBrand = URLEncoder.encode(Build.BRAND, "UTF-8");
        } catch (Exception exception) {
            // 编码失败时返回空字符串
        }

        return encodeBrand;
    }

    /**
     * Synchronized, and rechecks appVersion inside, so threads racing on the first call load the
     * pair only once.
     */
    private static synchronized void ensureVersionInfo(Context context) {
        if (appVersion != null) {
            return;
        }

        try {
            // Called only for its exception: a missing package throws NameNotFoundException and
            // skips both assignments, while the number itself comes from ApplicationDelegate.
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int version = ApplicationDelegate.getVersionCode();
            // Example: 12345678 gives major 1, minor 23, hotfix 4 and extra 5678, formatted as
            // 1.23.4.5678; digits above the eighth all go into major.
            int major = version / 10000000;
            int minor = version / 100000 % 100;
            int hotfix = version / 10000 % 10;
            int extra = version % 10000;

            // Locale.US keeps ASCII digits whatever the device locale.
            appVersion = String.format(Locale.US, "%d.%d.%d.%d", major, minor,
                    hotfix, extra);
            appChannel = ApplicationDelegate.getChannel();
        } catch (PackageManager.NameNotFoundException e) {
            KLog.error(TAG, "Package is not found: " + context.getPackageName());
        }
    }

}
