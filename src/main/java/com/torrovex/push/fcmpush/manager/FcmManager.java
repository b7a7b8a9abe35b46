/*
 * Holds process-wide FCM state: a lazily fetched registration token, cached version strings of the
 * store and services packages, and static helpers that persist report outcomes through
 * PushConfigManager. The token methods are synchronized on the singleton, so a fetch and a forced
 * refresh never interleave. forceRefreshToken pulls a new token and, when privacy is authorized,
 * hands it to FcmPushReport. The callbacks of that report later call saveReportToken or
 * saveReportLoginParams to record the outcome. The package lookups need the public context field
 * to be set first; until then they return empty strings.
 */
package com.torrovex.push.fcmpush.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cm.crash.Env;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.push.PushHelper;
import com.torrovex.push.common.utils.PushConfigManager;
import com.torrovex.push.common.utils.SharePreferenceUtil;
import com.torrovex.push.fcmpush.report.FcmPushReport;

public class FcmManager {
    /**
     * Null until the first getToken2 call. An empty value makes the next getToken2 call fetch
     * again.
     */
    private String token;

    private String vendingInfo;
    private String gmsInfo;
    /**
     * The caller must assign this before getVendingInfo or getGmsInfo can look anything up.
     */
    public Context context;

    private FcmManager() {
        vendingInfo = "";
        gmsInfo = "";
    }

    public static FcmManager getInstance() {
        return FcmManagerHolder.instance;
    }

    public final String getVendingInfo() {
        // The cache counts as unset while the string is empty. A missing package or a null context
        // leaves it empty, so the lookup repeats on the next call.
        if (TextUtils.isEmpty(vendingInfo) && context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo mPackageInfo = packageManager.getPackageInfo("com.android.vending",
                            PackageManager.GET_SIGNATURES | PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (mPackageInfo != null) {
                        // Appends to an empty string, so the cached value equals
                        // the store package's own version.
                        vendingInfo += mPackageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Ignore
                }
            }
        }
        return vendingInfo;
    }

    public final String getGmsInfo() {
        if (TextUtils.isEmpty(gmsInfo) && context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo mPackageInfo = packageManager.getPackageInfo("com.google.android.gms",
                            PackageManager.GET_SIGNATURES);
                    if (mPackageInfo != null) {
                        // Like getVendingInfo, the cached value is the services package's version,
                        // stored only when the services package is installed.
                        gmsInfo += mPackageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Ignore
                }
            }
        }
        return gmsInfo;
    }

    /**
     * Fetches only while no non-empty token is cached. A null or empty result, or an exception
     * (which stores ""), leads to another fetch on the next call. The elapsed fetch time is logged
     * in milliseconds.
     */
    public final synchronized String getToken2() {
        if (TextUtils.isEmpty(token)) {
            long l = System.currentTimeMillis();
            try {
                token = FirebaseInstanceId.getInstance().getToken();
            } catch (Exception e) {
                e.printStackTrace();
                token = "";
                LogHelper.d("FcmManager", "getTokenFromFcm Exception = " + e);
            }
            long time = System.currentTimeMillis() - l;
            LogHelper.d("FcmManager", "getTokenFromFcm => mToken = " + token + ";time=" + time);
        }
        return token;
    }

    /**
     * Always fetches again, even when a token is cached. On exception the previous token is kept,
     * and that value is the one reported below.
     */
    public final synchronized void forceRefreshToken() {
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d("FcmManager", "forceGetTokenFromFcm Exception = " + e);
        }
        LogHelper.d("FcmManager", "forceGetTokenFromFcm => mToken = " + token);

        // Reported with type 20012. reportRegId drops an empty token, so nothing is sent when the
        // fetch failed and no earlier token exists.
        if (Commons.isPrivacyAuthorized()) {
            FcmPushReport.getInstance().reportRegId(token, 20012);
        }
    }

    /**
     * Records the outcome of a registration report. Success with a non-empty id stores the id and
     * the current time; any other case sets them to "" and 0. reportType is only logged. The
     * status flag is then written separately to the underlying shared preferences.
     */
    public static void saveReportToken(boolean status, String regid, int reportType) {

        PushConfigManager pushConfigManager = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
        if (pushConfigManager != null) {
            if (status && !TextUtils.isEmpty(regid)) {
                pushConfigManager.putString("push_fcm_report_token", regid);
                pushConfigManager.setReportRegisterTime(System.currentTimeMillis());
            } else {
                pushConfigManager.putString("push_fcm_report_token", "");
                pushConfigManager.setReportRegisterTime(0L);
            }
            LogHelper.d("FcmManager", "setFcmReportRegidParams ->  status = " + status + ";regid = " + regid + ";type = " + reportType);

            if (!TextUtils.isEmpty("push_fcm_report_token_status")) {
                SharedPreferences.Editor editor = pushConfigManager.store.sharedPreferences.edit();
                editor.putBoolean("push_fcm_report_token_status", status);
                SharePreferenceUtil.apply(editor);
            }
        }
    }

    /**
     * Stores the open id and sso token only on success with a reportType other than 2; a failure
     * or type 2 blanks both. The log prints "***" in place of a non-empty token.
     */
    public static void saveReportLoginParams(boolean status, int reportType, String openId, String ssoToken) {
        PushConfigManager pushConfigManager = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
        if (pushConfigManager != null) {
            if (status && reportType != 2) {
                pushConfigManager.putString("push_fcm_open_id", openId);
                pushConfigManager.putString("push_fcm_sso_token", ssoToken);
            } else {
                pushConfigManager.putString("push_fcm_open_id", "");
                pushConfigManager.putString("push_fcm_sso_token", "");
            }
        }
        LogHelper.d("FcmManager", "setFcmReportLoginParams -> success = " + status + ";reportType = " + reportType + ";openId = " + openId + ";ssoToken = " + (TextUtils.isEmpty(ssoToken) ? ssoToken : "***"));

    }

    /**
     * Returns "" when nothing was stored or the config manager is unavailable.
     */
    public static String getReportToken() {
        PushConfigManager pushConfigManager = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
        if (pushConfigManager != null) {
            return pushConfigManager.getString("push_fcm_report_token", "");
        }
        return "";

    }

    /**
     * Returns 0 when the config manager is unavailable.
     */
    public static long getRegisterTime() {

        PushConfigManager pushConfigManager = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
        if (pushConfigManager != null) {
            return pushConfigManager.getLong("push_fcm_report_register_time");
        }
        return 0;
    }

    /**
     * Returns false when the config manager is unavailable or no status has been stored.
     */
    public static boolean getReportTokenStatus() {

        PushConfigManager pushConfigManager = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
        if (pushConfigManager != null && !TextUtils.isEmpty("push_fcm_report_token_status")) {
            return pushConfigManager.store.getBoolean("push_fcm_report_token_status", false);
        }
        return false;
    }

    public static void initPush() {
        PushHelper.saveDeviceParams();
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization runs once, so every caller gets the same object.
     */
    static final class FcmManagerHolder {
        private static final FcmManager instance = new FcmManager();
    }
}
