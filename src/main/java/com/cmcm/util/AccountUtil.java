package com.cmcm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cm.common.util.BackgroundThread;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.view.activity.LoginMainAct;

/**
 * The current account's session helpers (refresh, logout) and its follow and profile
 * reports.
 */
public class AccountUtil {

    /** "+<code> <number>", or the number alone without a code. */
    public static String formatNumberWithCode(String countryCode, String number) {
        if (TextUtils.isEmpty(countryCode)) {
            return number == null ? "" : number;
        }
        String code = countryCode.startsWith("+") ? countryCode : "+" + countryCode;
        return code + " " + (number == null ? "" : number);
    }

    /** Reloads the logged-in account from the server. */
    public static void refreshAccountInfo() {
        AccountActionSdkUtil.syncCurrentAccount(null, "AccountUtil");
    }

    /** Drops the session and the account, leaving the guest account. */
    public static void logoutInBackground() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                clearSession();
            }
        });
    }

    private static void clearSession() {
        AbstractLoginRunner.logout();
    }

    /** Logs out and opens the login page in place of the current one. */
    public static void logout(Activity activity) {
        clearSession();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LoginMainAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The device account's e-mail, to fill in the login form. */
    public static String getActionSdkId(Context context) {
        return AccountActionSdkUtil.getLoginEmail(context);
    }

    /** Reports that the user looked at is not followed by the current one. */
    public static void reportFollowState(String targetId) {
        AccountReportUtil.reportFollowWithSource(1, 0, targetId, AccountManager.getInstance().getUserId());
    }

    public static void trackRegisterSuccess(AccountInfo info) {
        SensorsTracerUtils.onAccountLogin(info);
    }

    /** Reports the logged-in user's profile properties. */
    public static void reportUserProfile() {
        if (AccountManager.getInstance().isLoggedIn()) {
            SensorsTracerUtils.onAccountLogin(AccountManager.getInstance().getCurrentAccount());
        }
    }
}
