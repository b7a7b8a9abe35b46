package com.cmcm.user.login.presenter.util;

import android.text.TextUtils;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the sign-in session of the account SDK: the login info (sid, SSO token, access token)
 * stored as JSON after a sign-in, and the stored init sid.
 */
public class LoginDataHelper {
    private static final String KEY_LOGIN_INFO = "login_data_helper_login_info";
    private static final LoginDataHelper sInstance = new LoginDataHelper();

    private LoginInfo mLoginInfo;
    private boolean mLoaded;

    public static LoginDataHelper getInstance() {
        return sInstance;
    }

    private static ServiceConfigManager config() {
        return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
    }

    /**
     * Stores the login info JSON; an empty string clears it.
     */
    public synchronized void saveLoginInfo(String json) {
        config().saveString(KEY_LOGIN_INFO, json == null ? "" : json);
        mLoginInfo = LoginInfo.parse(json);
        mLoaded = true;
    }

    /**
     * The stored login info, or null when none is stored or it can't be read.
     */
    public synchronized LoginInfo getLoginInfo() {
        if (!mLoaded) {
            mLoginInfo = LoginInfo.parse(config().getString(KEY_LOGIN_INFO, ""));
            mLoaded = true;
        }
        return mLoginInfo;
    }

    public void clearInitSid() {
        config().setLoginSidInit("");
    }

    public static class LoginInfo {
        public String sid;
        public String ssoToken;
        public String accessToken;

        static LoginInfo parse(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                JSONObject object = new JSONObject(json);
                LoginInfo info = new LoginInfo();
                info.sid = object.optString("sid", "");
                info.ssoToken = object.optString("sso_token", "");
                info.accessToken = object.optString("access_token", "");
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
