package com.live.royal.host;

import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.login.presenter.ILoginRunner;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.AppServer;

/**
 * A device on which seed user Mira (10001) signed in before: her account and session are saved as
 * the app's completed sign-in saves them (and the server holds her session), so the app signs her
 * in to IM at its start, and her agreement to the usage terms, so the start asks for the sign-in check. For a test class: {@code @Config(application = SavedAccountApp.class)}.
 */
public class SavedAccountApp extends HostApp {
    @Override
    void beforeStart() {
        saveAccount("10001", "");
    }

    /** Saves seed user uid's account (her level; the language given) and session, and her agreement to the usage terms. */
    void saveAccount(String uid, String language) {
        try {
            JSONObject user;
            synchronized (AppServer.get().state()) { // the server's threads may still answer an earlier test's app
                user = AppServer.get().state().user(uid).put("token", "token-" + uid);
            }
            AccountInfo account = new AccountInfo();
            account.userId = uid;
            account.nickname = user.getString("nickname");
            account.language = language;
            account.createTime = user.getLong("level");
            account.loginType = new ILoginRunner.LOGIN_TYPE(102);
            getSharedPreferences(getPackageName() + "_a", MODE_PRIVATE).edit().putString("acc_login_type", "102")
                    .putString("acc_login_info_raw", account.toJsonString())
                    .putString("_tk", "token-" + uid).commit();
            // The user agreed to the usage terms before signing in: what the agreement's Agree saves.
            getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit().putBoolean("privacy_authorized", true).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
