package com.torrovex.money;

import android.app.Activity;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.notification.ActivityAct;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helps with failed store payments: the once-a-day failure letter's date, and the help page that
 * the letter and the recharge page link to.
 */
public class GPHelper {

    private static GPHelper instance;

    public static synchronized GPHelper getInstance() {
        if (instance == null) {
            instance = new GPHelper();
        }
        return instance;
    }

    /**
     * Drops the shared helper when a payment manager is torn down; the next getInstance makes a
     * new one.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The date the failure letter was last sent, or "" if it never was.
     */
    public static String getLastSendDate() {
        return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getString("tw_gp_pay_failed_msg_send_date", "");
    }

    public static void openWeb(String url, Activity activity) {
        ActivityAct.Companion.launchWithUrl(activity, url, false);
    }

    /**
     * The failure letter's link opens the payment help page.
     */
    public final void handleFailedMessage(String url, Activity activity) {
        openWeb(url, activity);
    }
}
