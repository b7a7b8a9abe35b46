package com.torrovex.push.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.app.infoc.ChannelUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The device facts that push registration and push reports send, and that the push state check
 * compares with the values saved at the last registration.
 */
public class DeviceParams {

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryLanguage(Context context) {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getMcc(Context context) {
        String operator = getSimOperator(context);
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : null;
    }

    public static String getMnc(Context context) {
        String operator = getSimOperator(context);
        return operator != null && operator.length() > 3 ? operator.substring(3) : null;
    }

    /**
     * The arguments every push report starts with: device id, app version and language.
     */
    public static String getCommonArgs(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("aid=").append(encode(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        sb.append("&apkversion=").append(encode(getAppVersion(context)));
        sb.append("&language=").append(encode(getLanguage(context)));
        return sb.toString();
    }

    /**
     * The common arguments plus what registration records: channel, country language, operator
     * and the device's maker, model and Android version.
     */
    public static String getBaseParams(Context context) {
        StringBuilder sb = new StringBuilder(getCommonArgs(context));
        sb.append("&channel=").append(encode(ChannelUtils.getChannel()));
        sb.append("&country_language=").append(encode(getCountryLanguage(context)));
        sb.append("&mcc=").append(encode(getMcc(context)));
        sb.append("&mnc=").append(encode(getMnc(context)));
        sb.append("&manufacture=").append(encode(Build.MANUFACTURER));
        sb.append("&model=").append(encode(Build.MODEL));
        sb.append("&osver=").append(Build.VERSION.SDK_INT);
        return sb.toString();
    }

    private static String getSimOperator(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getSimOperator();
        } catch (Exception e) {
            return null;
        }
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
