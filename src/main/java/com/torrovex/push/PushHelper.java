/*
 * Sets up push handling once per process and reports the push token to a server when something it
 * was last reported with has changed. init keeps the application context, hands it to the
 * FcmManager singleton and registers a PushNotificationHandler with FunctionHandleManager, guarded
 * by a static flag. reportPushState runs on BackgroundThread and compares the current token and
 * device values with those stored in PushConfigManager. It reports the first difference to
 * FcmPushReport as a reason code. saveDeviceParams writes the same stored keys, so it decides what
 * the next comparison sees as unchanged, while reportFcmAccount and onCountryChange send further
 * reports built from stored values.
 */
package com.torrovex.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.app.infoc.ChannelUtils;
import com.cm.common.util.BackgroundThread;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.push.common.base.PushNotificationHandler;
import com.torrovex.push.common.utils.CMPushLog;
import com.torrovex.push.common.utils.DeviceParams;
import com.torrovex.push.common.utils.FunctionHandleManager;
import com.torrovex.push.common.utils.PushConfigManager;
import com.torrovex.push.fcmpush.manager.FcmManager;
import com.torrovex.push.fcmpush.report.FcmPushReport;

public class PushHelper {
    /**
     * Becomes true at the end of init; once set, every later init call logs and returns without
     * registering anything.
     */
    private static boolean initialized;
    /**
     * Application context shared by init and getAppContext; stays null until init runs with a
     * non-null context.
     */
    private static Context appContext;

    public static void init(Context context) {
        // A null context or a repeated call returns early, so while the flag stays set the
        // notification handler is registered with FunctionHandleManager at most once.
        if (context == null || initialized) {
            LogHelper.d("PushHelper", "initPush -> appCtx = null or isInitialized = " + initialized);
            return;
        }
        // Keeping the application context instead of the caller's avoids a static field holding a
        // short-lived context such as an Activity.
        appContext = context.getApplicationContext();
        FcmManager fcmManager = FcmManager.getInstance();
        // getApplicationContext may return null; then both steps below are skipped, yet
        // initialized still becomes true and later calls cannot retry.
        if (appContext != null) {
            LogHelper.d("FcmManager", "register -> ");
            fcmManager.context = appContext.getApplicationContext();
        }
        if (appContext != null) {
            FunctionHandleManager handle = FunctionHandleManager.getInstance(appContext);
            if (handle != null) {
                LogHelper.d("PushHelper", "registerPushNotificationHandler -> ");
                handle.registerHandle(new PushNotificationHandler());
            }
        }
        initialized = true;
    }

    public static void reportPushState() {
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                // -1 means nothing to report; any other value is passed to reportRegId as the
                // reason.
                int reason = -1;
                String fcmToken = FcmManager.getInstance().getToken2();
                LogHelper.d("PushHelper", "isParamsChange -> fcmToken = " + fcmToken);
                String lastToken = FcmManager.getInstance().getReportToken();
                // The checks run in a fixed order and only the first match sets the reason.
                // Example: a token that differs from the last reported one, ignoring case, gives
                // 20016 even if the channel changed too; an empty token skips this check.
                if (!TextUtils.isEmpty(fcmToken) && !fcmToken.equalsIgnoreCase(lastToken)) {
                    reason = 20016;
                } else if (!FcmManager.getInstance().getReportTokenStatus()) {
                    reason = 20017;
                } else {
                    long registerTime = FcmManager.getInstance().getRegisterTime();
                    // 86400000 ms is 24 hours, so a register time more than a day old gives 20003
                    // before any device value is compared.
                    if (System.currentTimeMillis() - registerTime > 86400000L) {
                        reason = 20003;
                    } else {
                        PushConfigManager manager = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
                        // With no PushConfigManager none of the device values are compared, and
                        // reason can stay -1.
                        if (manager != null) {
                            String oldChannel = manager.getString("push_channel", "");
                            String currentChannel = ChannelUtils.getChannel();
                            // Stored values default to an empty string, so with nothing saved yet
                            // any non-empty current value counts as changed, while a null current
                            // value never does. Example: stored "" and current channel "abc" gives
                            // 20004.
                            if (currentChannel != null && !oldChannel.equalsIgnoreCase(currentChannel)) {
                                CMPushLog.getInstance();
                                reason = 20004;
                            } else {
                                String oldAppVersion = manager.getString("push_app_apk_version", "");
                                String newAppVersion = DeviceParams.getAppVersion(BloodEyeApplication.getInstance());
                                if (newAppVersion != null && !oldAppVersion.equalsIgnoreCase(newAppVersion)) {
                                    CMPushLog.getInstance();
                                    reason = 20005;
                                } else {
                                    String oldLanguage = manager.getString("push_language", "");
                                    String newLanguage = DeviceParams.getLanguage(BloodEyeApplication.getInstance());
                                    if (newLanguage != null && !oldLanguage.equalsIgnoreCase(newLanguage)) {
                                        CMPushLog.getInstance();
                                        reason = 20006;
                                    } else {
                                        String oldCountry = manager.getString("push_country", "");
                                        String newCountry = GlobalEnv.getIsoCountryCode();
                                        if (newCountry != null && !oldCountry.equalsIgnoreCase(newCountry)) {
                                            CMPushLog.getInstance();
                                            reason = 20007;
                                        } else {
                                            String oldCountryLanguage = manager.getString("push_country_language", "");
                                            String newCountryLan = DeviceParams.getCountryLanguage(BloodEyeApplication.getInstance());
                                            if (newCountryLan != null && !oldCountryLanguage.equalsIgnoreCase
                                                    (newCountryLan)) {
                                                CMPushLog.getInstance();
                                                reason = 20008;
                                            } else {
                                                String oldMcc = manager.getString("push_mcc", "");
                                                String newMcc = DeviceParams.getMcc(BloodEyeApplication.getInstance());
                                                if (newMcc != null && !oldMcc.equalsIgnoreCase(newMcc)) {
                                                    CMPushLog.getInstance();
                                                    reason = 20009;
                                                } else {
                                                    String oldMnc = manager.getString("push_mnc", "");
                                                    String newMnc = DeviceParams.getMnc
                                                            (BloodEyeApplication.getInstance());
                                                    if (newMnc != null && !oldMnc.equalsIgnoreCase(newMnc)) {
                                                        CMPushLog.getInstance();
                                                        reason = 20010;
                                                    } else {
                                                        String oldManufacture = manager.getString
                                                                ("push_manufacture", "");
                                                        // The empty branch leaves reason as it is when the
                                                        // manufacturer is null or matches; only a difference
                                                        // sets 20011.
                                                        String newManufacture = Build.MANUFACTURER;
                                                        if (newManufacture == null || oldManufacture
                                                                .equalsIgnoreCase(newManufacture)) {
                                                        } else {
                                                            CMPushLog.getInstance();
                                                            reason = 20011;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LogHelper.d("PushHelper", "initPush -> reason = " + reason);
                // Any chosen reason sends a report. The token is read again here, and an empty
                // token is tracked with status -1 but still passed to reportRegId.
                if (reason != -1) {
                    String token = FcmManager.getInstance().getToken2();
                    if (TextUtils.isEmpty(token)) {
                        SensorsTracerUtils.trackPushToken("", -1);
                    } else {
                        SensorsTracerUtils.trackPushToken(token, 1);
                    }
                    FcmPushReport.getInstance().reportRegId(token, reason);
                }
                // This login report does not depend on reason: a logged-in user with a non-empty
                // id and a non-empty ssoToken is reported with type 1 on every call.
                if (AccountManager.getInstance().isLoggedIn()) {
                    String uid = AccountManager.getInstance().getUserId();
                    if (!TextUtils.isEmpty(uid)) {
                        LoginDataHelper.LoginInfo loginInfo = LoginDataHelper.getInstance().getLoginInfo();
                        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.ssoToken)) {
                            FcmPushReport.getInstance().reportLogin(1, uid, loginInfo.ssoToken);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null until init has run with a non-null context.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * On logout the device's token is unlinked from the account (the type-2 report below).
     */
    public static void onLogout() {
        reportFcmAccount();
    }

    /**
     * Posts a type 2 report to BackgroundThread using the open id and sso token stored in
     * PushConfigManager, each an empty string if never stored; the caller does not wait for it,
     * and nothing is sent when the manager is null.
     */
    public static void reportFcmAccount() {
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                PushConfigManager manager = PushConfigManager.getInstance(BloodEyeApplication.getInstance()
                        .getApplicationContext());
                if (manager != null) {
                    String uid = manager.getString("push_fcm_open_id", "");
                    String token = manager.getString("push_fcm_sso_token", "");
                    FcmPushReport.getInstance().reportLogin(2, uid, token);
                }
            }
        });
    }

    /**
     * Stores, on the caller's thread, the current value of all eight device values that
     * reportPushState compares, so the next check finds no device change until one of them moves.
     */
    public static void saveDeviceParams() {
        String currentChannel;
        String newAppVersion;
        String newLanguage;
        String newCountry;
        String newCountryLan;
        String newMcc;
        String newMnc;
        PushConfigManager manager = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
        if (manager == null) {
            return;
        }
        currentChannel = ChannelUtils.getChannel();
        // A null value leaves the stored one untouched, matching reportPushState, which never
        // treats a null current value as a change.
        if (currentChannel != null) {
            manager.putString("push_channel", currentChannel);
        }
        newAppVersion = DeviceParams.getAppVersion(BloodEyeApplication.getInstance());
        if (newAppVersion != null) {
            manager.putString("push_app_apk_version", newAppVersion);
        }
        newLanguage = DeviceParams.getLanguage(BloodEyeApplication.getInstance());
        if (newLanguage != null) {
            manager.putString("push_language", newLanguage);
        }
        newCountry = GlobalEnv.getIsoCountryCode();
        if (newCountry != null) {
            manager.putString("push_country", newCountry);
        }
        newCountryLan = DeviceParams.getCountryLanguage(BloodEyeApplication.getInstance());
        if (newCountryLan != null) {
            manager.putString("push_country_language", newCountryLan);
        }
        newMcc = DeviceParams.getMcc(BloodEyeApplication.getInstance());
        if (newMcc != null) {
            manager.putString("push_mcc", newMcc);
        }
        newMnc = DeviceParams.getMnc(BloodEyeApplication.getInstance());
        if (newMnc != null) {
            manager.putString("push_mnc", newMnc);
        }
        // newMcc is reused to hold the manufacturer, which is stored under push_manufacture, not
        // push_mcc.
        newMcc = Build.MANUFACTURER;
        if (newMcc != null) {
            manager.putString("push_manufacture", newMcc);
        }
    }

    /**
     * Only tests oldCountry for emptiness; the comparison uses the stored push_country value.
     * Example: stored "US" and current "us" is no change because case is ignored, while stored
     * "US" and current "BR" reports the current token with reason 20002.
     */
    public static void onCountryChange(String oldCountry) {
        if (TextUtils.isEmpty(oldCountry)) {
            return;
        }
        PushConfigManager manager = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
        if (manager == null) {
            return;
        }
        String oldCountry2 = manager.getString("push_country", "");
        String newCountry = GlobalEnv.getIsoCountryCode();
        // push_country is not updated here, so the same change is reported on each call until
        // saveDeviceParams stores the new country.
        if (newCountry != null && !newCountry.equalsIgnoreCase(oldCountry2)) {
            LogHelper.d("PushHelper", "countryChange - > ");
            FcmPushReport.getInstance().reportRegId(FcmManager.getInstance().getToken2(), 20002);
        }
    }
}
