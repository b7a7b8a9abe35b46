package com.cmcm.user.login.presenter.util;

import android.text.TextUtils;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.alterel.sdk.cmloginsdkjar.sdk.usermanager.UserManagerImpl;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.SessionManager;
import com.cmcm.util.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Holds the sign-in session of the account SDK: the login info (sid, SSO token, access token)
 * stored as JSON after a sign-in, and the init sid that signs the SDK's requests, asked of the
 * SDK once and stored until a request fails.
 */
public class LoginDataHelper {
    private static final String KEY_LOGIN_INFO = "login_data_helper_login_info";
    private static final LoginDataHelper sInstance = new LoginDataHelper();

    private static String sCaptcha = "";
    private static int sCaptchaType;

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

    /**
     * Whether no init sid is stored, so one must be asked for before a request.
     */
    public boolean needInit() {
        return getInitSid() == null;
    }

    /**
     * Asks the SDK for the init sids and stores the answer's data; on a failure none is stored.
     */
    public synchronized void init() {
        try {
            CmRawObject raw = UserManagerImpl.getInstance(BloodEyeApplication.getInstance())
                    .cmInitSid(getExtraInfo(), getCommonParams());
            if (raw != null && raw.getRet() == 1) {
                JSONObject data = raw.getInnerJSONObject().optJSONObject("data");
                config().setLoginSidInit(data == null ? "" : data.toString());
            }
        } catch (CmLoginSdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored init sid, or null when none is stored.
     */
    public LoginInitSid getInitSid() {
        return LoginInitSid.parse(config().getLoginSidInit());
    }

    /**
     * The area and language that sign-in requests carry.
     */
    public String getExtraInfo() {
        return UserUtils.getCommonParams();
    }

    /**
     * The device and session parameters that sign-in requests carry.
     */
    public Map<String, String> getCommonParams() {
        return SessionManager.getInstance().buildCommonParams();
    }

    /**
     * Keeps the captcha of the last answer and the login type it came with, for the next request.
     */
    public static synchronized void saveCaptcha(String captcha, int captchaType) {
        sCaptcha = captcha == null ? "" : captcha;
        sCaptchaType = captchaType;
    }

    public static synchronized String getCaptcha() {
        return sCaptcha;
    }

    public static synchronized int getCaptchaType() {
        return sCaptchaType;
    }

    public static class LoginInitSid {
        public String loginSid;
        public String loginKey;
        public String registerSid;
        public String registerKey;

        static LoginInitSid parse(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                JSONObject object = new JSONObject(json);
                LoginInitSid sid = new LoginInitSid();
                sid.loginSid = object.optString("login_sid", "");
                sid.loginKey = object.optString("login_key", "");
                sid.registerSid = object.optString("register_sid", "");
                sid.registerKey = object.optString("register_key", "");
                return TextUtils.isEmpty(sid.loginSid) ? null : sid;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class LoginInfo {
        public String sid;
        public String ssoToken;
        public String accessToken;
        public String accountId;
        public String username;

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
                info.accountId = object.optString("account_id", "");
                info.username = object.optString("username", "");
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
