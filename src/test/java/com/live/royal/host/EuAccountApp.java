package com.live.royal.host;

import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.login.presenter.ILoginRunner;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.AppServer;

/**
 * A device on which seed user Elke (10004), whose country is in the EU, signed in before: her account
 * and session saved as SavedAccountApp saves Mira's (with the country her sign-in's user info carries,
 * which the app reads as the account's language), the usage agreement accepted, and the policy
 * version the app recorded at her first home (10001, its own while the sign-in check has not answered).
 * For a test class: {@code @Config(application = EuAccountApp.class)}.
 */
public class EuAccountApp extends HostApp {
    @Override
    void beforeStart() {
        try {
            JSONObject user;
            synchronized (AppServer.get().state()) { // the server's threads may still answer an earlier test's app
                user = AppServer.get().state().user("10004").put("token", "token-10004");
            }
            AccountInfo account = new AccountInfo();
            account.userId = "10004";
            account.nickname = user.getString("nickname");
            account.language = user.getString("countryCode");
            account.createTime = 6;
            account.loginType = new ILoginRunner.LOGIN_TYPE(102);
            getSharedPreferences(getPackageName() + "_a", MODE_PRIVATE).edit().putString("acc_login_type", "102")
                    .putString("acc_login_info_raw", account.toJsonString())
                    .putString("_tk", "token-10004").commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The usage agreement, as the app's own Agree saves it (Commons.showUsageAgreement).
        getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit().putBoolean("privacy_authorized", true).commit();
        // The policy version agreed to, as the home saves it for a new user (VideoListActivity.isNeedShowPolicyDialog).
        getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit().putBoolean("is_agree_policy_from_home_10004", true)
                .putInt("is_agree_policy_version_10004", 10001).commit();
    }
}
