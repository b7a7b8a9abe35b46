/*
 * Builds the HTTP requests for the session API: app login, saving user info, checking whether a
 * nickname is taken, and checking whether this device is forbidden. Each request class supplies a
 * URL, a form-encoded POST body and a parser for the raw response text. Each constructor sets the
 * callback before calling build(). The static useCmLogin flag is shared by every login message: it
 * picks the login endpoint and decides whether login types are merged. A successful login or save
 * response stores the returned token in the SessionManager singleton before the account result is
 * set.
 */
package com.cmcm.user.login.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.ishumei.smantifraud.SmAntiFraud;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 登录成功之后，获取token
 * <p/>
 * 处理和服务器相关的部分的回调
 */
public class LoginManager {

    /**
     * Log tag used by loadToken and the nickname check.
     */
    public static final String TAG = LoginManager.class.getName();

    /**
     * Static and shared: read by both getBaseUrl and getPostTextParam, so changing it switches the
     * endpoint and the type merging for every login message built afterwards.
     */
    public static boolean useCmLogin = true;

    /**
     * Has no body; getPostTextParam calls it once, after each login body is assembled.
     */
    static void prepare() {

    }

    public static boolean sLoginFlag = false;

    /**
     * 登录请求
     */
    public static class AppLoginMessage extends SessionManager.BaseSessionHttpMsg2 {
        /**
         * Source of every field in the POST body, and the result object when the response yields
         * no account.
         */
        protected AccountInfo accountInfo = null;
        /**
         * The constructor leaves this false; when true, onRawResultContent returns the account
         * already held by AccountManager instead of parsing the response.
         */
        protected boolean useCurrentAccount = false;
        /**
         * Optional; sent only when it is non-empty at the time getPostTextParam runs.
         */
        protected String tmxSessionId;

        public AppLoginMessage(AccountInfo accountInfo, AsyncActionCallback callback) {
            // setCallback must come before build() so the request is built with its callback
            // already attached.
            super(true);
            this.accountInfo = accountInfo;
            useCurrentAccount = false;
            setCallback(callback);
            build();
        }

        /**
         * Takes effect only if called before getPostTextParam reads the field.
         */
        public final void setTmxSessionId(String sessionId) {
            this.tmxSessionId = sessionId;
        }

        @Override
        public String getBaseUrl() {
            if (useCmLogin) {
                return ServerAddressUtils.getApiBaseUrl() + "/sns/appLoginCM";
            }
            return ServerAddressUtils.getApiBaseUrl() + "/sns/appLogin";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            // Returns null, so no query parameters are supplied; every field travels in the POST
            // body.
            return null;
        }

        @Override
        public String getPostTextParam() {
            AccountInfo info = accountInfo;
            StringBuilder textBuffer = new StringBuilder();
            // The body starts with status=0, so every later field can be appended with a leading
            // ampersand.
            textBuffer.append("status=0");

            // access_token is added only when notice holds text.
            if (info != null && !TextUtils.isEmpty(info.notice)) {
                //access_token
                textBuffer.append("&access_token=" + URLEncoder.encode(info.notice));
            }
            //openid
            if (info.loginType.valid) {
                // For a valid login type, userId is sent as openid, hintText as ext_sns_token and
                // extraInfo as sns_token; otherwise userId alone is sent as uid.
                textBuffer.append("&data[openid]=" + URLEncoder.encode(info.userId));
                textBuffer.append("&data[ext_sns_token]=" + URLEncoder.encode(info.hintText));
                textBuffer.append("&data[sns_token]=" + URLEncoder.encode(info.extraInfo));
            } else {
                textBuffer.append("&data[uid]=" + URLEncoder.encode(info.userId));
            }

            // Runs on every body build, before LoginDataHelper is asked for the stored login info.
            AccountManager.init();
            LoginDataHelper.LoginInfo token = LoginDataHelper.getInstance().getLoginInfo();
            if (!TextUtils.isEmpty(tmxSessionId)) {
                textBuffer.append("&tmx_session_id=" + tmxSessionId);
            }
            // sso_token is sent only when stored login info exists.
            if (token != null) {
                textBuffer.append("&data[sso_token]=" + URLEncoder.encode(token.ssoToken));
            }
            //nickname
            textBuffer.append("&data[nickname]=" + URLEncoder.encode(info.nickname));
            //face
            textBuffer.append("&data[face]=" + URLEncoder.encode(info.face));
            //big_face
            textBuffer.append("&data[big_face]=" + URLEncoder.encode(info.bigFace));
            //from
            if (useCmLogin) {//使用cm token 时合并登录类型
                // Merging writes back into info.loginType, so the change persists on the
                // AccountInfo. For example, type 107 or 106 becomes 104, 109 becomes 108, and any
                // other type is sent unchanged.
                if (info.loginType.type == 107 || info.loginType.type == 106) {
                    info.loginType.type = 104;
                }
                if (info.loginType.type == 109) {
                    info.loginType.type = 108;
                }
                textBuffer.append("&data[from]=" + URLEncoder.encode(info.loginType.type + ""));
            } else {
                textBuffer.append("&data[from]=" + URLEncoder.encode(info.loginType.type + ""));
            }
            //sex
            textBuffer.append("&data[sex]=" + info.sex);
            textBuffer.append("&data[is_verified]=" + info.isVerified);
            // birthday
            textBuffer.append("&data[birthday]=" + URLEncoder.encode(info.birthday));
            //version
            textBuffer.append("&version=" + 1);
            // A null email is replaced with an empty string on the AccountInfo itself, so the
            // email field is always present in the body; mobile is handled the same way.
            if (info.email == null) {
                info.email = "";
            }
            textBuffer.append("&data[email]=" + URLEncoder.encode(info.email));
            if (info.mobile == null) {
                info.mobile = "";
            }
            textBuffer.append("&data[mobile]=" + URLEncoder.encode(info.mobile));
            final String su = "&data[smid]=";
            // The value returned by the anti-fraud SDK call is appended to smid as is.
            textBuffer.append(su + SmAntiFraud.b());

            prepare();

            return textBuffer.toString();
        }

        @Override
        public int onRawResultContent(String respData) {
            // Returns 2 when no token can be read, and returns before any result object is set;
            // every other path returns 1.
            if (!loadToken(respData)) {
                log("token error");
                return 2;
            }

            // This URL only matches in SaveUserInfoMessage, which overrides getBaseUrl. The raw
            // response is then kept in the static AccountInfo.lastSaveResponse.
            if (getBaseUrl().equals(
                    ServerAddressUtils.getApiBaseUrl() + "/sns/saveUserInfo")) {//如果是/sns/saveUserInfo，则记录原始的回包
                AccountInfo.lastSaveResponse = respData;
            }

            AccountInfo account = null;
            if (useCurrentAccount) {
                account = AccountManager.getInstance().getCurrentAccount();
            } else {
                account = AccountInfo.fromJsonData(respData, 3);
            }
            // The registration time is read from data.user.time. If any level is missing, the
            // JSONException leaves time empty, so regTime is set to an empty string.
            if (getBaseUrl().equals(
                    ServerAddressUtils.getApiBaseUrl() + "/sns/saveUserInfo")) {//saveUserInfo 需要设置一下注册时间
                String time = "";
                try {
                    JSONObject object = new JSONObject(respData);
                    JSONObject data = object.getJSONObject("data");
                    JSONObject userJSONObject = data.getJSONObject("user");
                    time = userJSONObject.optString("time");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (account != null) {
                    account.regTime = time;
                }
            }
            // If the account cannot be parsed or found, the request's own accountInfo becomes the
            // result.
            setResultObject(account == null ? accountInfo : account);

            // loadToken has already succeeded, so respData here is non-empty with status 200.
            // shareRewardStatus is therefore updated on every success path, and a missing
            // sharereward key stores 2.
            if (!TextUtils.isEmpty(respData)) {
                try {
                    JSONObject object = new JSONObject(respData);
                    int status = object.getInt("status");
                    if (status == 200) {
                        JSONObject data = object.getJSONObject("data");
                        int sharereward = data
                                .optInt("sharereward", 2);
                        AccountManager.getInstance().shareRewardStatus = sharereward;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return 1;
        }

        /**
         * 装载token
         */
        private boolean loadToken(String respData) {
            // Logs the full response body together with the endpoint.
            LogHelper.d(TAG, "loadToken url = " + getBaseUrl() + " respData = " + respData);
            if (TextUtils.isEmpty(respData)) {
                return false;
            }
            //拿到token
            try {
                JSONObject object = new JSONObject(respData);

                // A missing status, data or token throws JSONException, which is caught and yields
                // false; any status other than 200 also yields false.
                int status = object.getInt("status");
                if (status == 200) {
                    JSONObject data = object.getJSONObject("data");
                    String token = data.getString("token");
                    // The token is stored before onRawResultContent parses the account, so it is
                    // set even if account parsing later fails.
                    SessionManager.getInstance().setToken(token);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Sends the same body as AppLoginMessage to a fixed endpoint that ignores useCmLogin. The
     * login-type merging in the body still follows that flag, and the URL match enables the
     * saveUserInfo branches in onRawResultContent.
     */
    public static class SaveUserInfoMessage extends AppLoginMessage {

        public SaveUserInfoMessage(AccountInfo accountInfo, AsyncActionCallback callback) {
            super(accountInfo, callback);
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/sns/saveUserInfo";
        }
    }

    /**
     * 检测当前昵称是否重复
     */
    public static class IsNickNameExistMessage extends SessionManager.BaseSessionHttpMsg2 {
        /**
         * Only its nickname is read, when the body is built.
         */
        private AccountInfo accountInfo = null;

        public IsNickNameExistMessage(AccountInfo accountInfo, AsyncActionCallback callback) {
            super(true);
            this.accountInfo = accountInfo;
            setCallback(callback);
            build();
        }

        @Override
        public Map<String, String> getGetTextParam() {//get带的参数
            return null;
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/user/isNickNameExist";
        }

        @Override
        public String getPostTextParam() {//post带的参数
            StringBuilder textBuffer = new StringBuilder();
            try {
                // The nickname is trimmed, then UTF-8 encoded; " Bob " becomes "&nickname=Bob". If
                // the encoding is unsupported, the body is empty.
                textBuffer.append("&nickname=" + URLEncoder.encode(accountInfo.nickname.trim(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return textBuffer.toString();
        }

        @Override
        public int onRawResultContent(String respData) {
            // The server status is returned directly as the result code, with -1 for unparsable
            // JSON. getString also accepts a numeric status, so a status of 200 returns 200.
            LogHelper.d(TAG, "IsNickNameExistMessage onRawResultContent = " + respData);
            try {
                JSONObject object = new JSONObject(respData);
                String sStatus = object.getString("status");
                int nStatus = Integer.parseInt(sStatus);
                return nStatus;
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * 查询设备是否被禁止的请求
     */
    public static class DeviceForbiddenMessage extends SessionManager.BaseSessionHttpMsg2 {

        /**
         * No account is involved; the device id is read when the body is built.
         */
        public DeviceForbiddenMessage(AsyncActionCallback callback) {
            super(true);
            setCallback(callback);
            build();
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;//get带的参数
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/sns/selectdevice";
        }

        @Override
        public String getPostTextParam() {//post带的参数
            StringBuilder textBuffer = new StringBuilder();
            String sdkId = Commons.getSdkString();

            // The body is the single deviceid field taken from Commons.getSdkString.
            textBuffer.append("&deviceid=" + sdkId);

            return textBuffer.toString();
        }

        @Override
        public int onRawResultContent(String respData) {
            // Parsed the same way as the nickname check: the server status becomes the result
            // code, and invalid JSON gives -1.
            try {
                JSONObject object = new JSONObject(respData);
                String sStatus = object.getString("status");
                int nStatus = Integer.parseInt(sStatus);
                return nStatus;
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }
}
