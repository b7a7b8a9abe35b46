/*
 * Drives a login from the first request to a stored account, and clears the same state on logout.
 * A subclass picked by LoginRunnerGenerator from an int type code supplies doLogin. startAppLogin
 * runs doLogin on the shared sExecutor pool when LoginManager.useCmLogin is set, or else sends the
 * app-login HTTP message directly. handleLoginResult, for subclasses, stores the SDK sid and
 * tokens and then sends the app login. That message's callback either completes the login, saves
 * user info first on result 4, or fails. onLoginComplete and onLogoutComplete set up or tear down
 * account, IM, push and message state, while mCallback receives progress codes 3, 1, 4 and 2.
 */
package com.cmcm.user.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.Request;
import com.alterel.sdk.cmloginsdkjar.Settings;
import com.alterel.sdk.cmloginsdkjar.model.CmProxyLogin;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.alterel.sdk.cmloginsdkjar.sdk.usermanager.UserManagerImpl;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.run.NamedThreadFactory;
import com.cm.common.util.NetworkUtil;
import com.cm.crash.Env;
import com.cm.crash.RuntimeCheck;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.KInfocClient;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.cms_cloud_config.base.BaseParamsConfig;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.data.DatabaseHelper;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.cloudconfig.CloudParamsConfig;
import com.cmcm.notification.LocalPicPushMgr;
import com.cmcm.skinengine.scenehelper.SceneHomePageHelper;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.login.model.LoginCheckHelper;
import com.cmcm.user.login.model.LoginManager;
import com.cmcm.user.login.presenter.instagram.InstagramUtil;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.cmcm.user.login.presenter.util.LoginRunnerGenerator;
import com.cmcm.user.login.presenter.util.RegisterUtil;
import com.cmcm.user.login.presenter.util.UploadAvatarAsyncTask;
import com.cmcm.util.AccountUtil;
import com.cmcm.util.BugReportUtil;
import com.cmcm.util.FacebookHelper;
import com.cmcm.vcall.TencentTokenManager;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.push.PushHelper;
import com.calvatra.imutil.IMManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields are shared by every runner. sExecutor runs network work off the caller's thread,
 * and sLastLoginTime is the start point for every elapsed-time trace, so starting a new login also
 * moves the base used by traces of one still in flight.
 */
public abstract class AbstractLoginRunner implements ILoginRunner {

    public static final String LOG_TAG = "com.cmcm.user.login.presenter.AbstractLoginRunner";
    public static ExecutorService sExecutor;
    public static long sLastLoginTime;
    public static SnsAccountBO sSnsAccount;
    /**
     * Receives progress codes: 3 when a login starts, 1 with the AccountInfo on success, 4 with
     * "00003" when user info is being saved, and 2 on failure. onLoginComplete sets it to null
     * after the success call, so later results from this runner reach no listener.
     */
    public AsyncActionCallback mCallback;

    /**
     * Only logLoginError touches these. mUnknownHostCount counts UnknownHostException causes, and
     * mHostRetryPending is set only for the first two of them.
     */
    private boolean mHostRetryPending;
    private int mUnknownHostCount;
    protected LOGIN_TYPE mLoginType;
    /**
     * startAppLogin reports elapsed time from this value, so recordStartTime should run before
     * startAppLogin for valid login types.
     */
    protected long mStartTime;
    /**
     * Passed as the Tmx session id on both the app-login and the save-user-info messages; nothing
     * in this class assigns it.
     */
    public String mRequestTag;

    /**
     * Called only from the background task in startAppLogin, after LoginDataHelper init and
     * ensureLoginHosts, so it runs off the caller's thread and may block.
     */
    protected abstract void doLogin(AccountInfo accountInfo);

    /**
     * LOGIN_TYPE(100) is none of the types 104 to 109, so checkAccountExists returns without a
     * lookup until mLoginType is replaced.
     */
    public AbstractLoginRunner() {
        this.mLoginType = new LOGIN_TYPE(100);
        this.mHostRetryPending = false;
        this.mUnknownHostCount = 0;
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    public void setDialogStateListener(InstagramUtil.OnDialogStateListener onDialogStateListener) {
    }

    public final LOGIN_TYPE getLoginType() {
        return this.mLoginType;
    }

    static {
        // Runs once when the class loads, before any runner exists. The SDK Request gets the app
        // version code as a string, and one cached pool whose threads are named by "Login" serves
        // all runners, so checks and logins can run in parallel.
        Request.setAppVersion(Env.getVersionCode() + "");
        sExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("Login"));
        sLastLoginTime = 0;
        sSnsAccount = null;
    }

    /**
     * Delegates to LoginRunnerGenerator; restoreSession treats a null result from the same
     * generator as a logout.
     */
    public static AbstractLoginRunner createRunner(int loginType) {
        return LoginRunnerGenerator.generate(loginType);
    }

    @Override
    public void init(Context context) {
        onLogoutComplete();
    }

    /**
     * Only the start time is kept; activity, info, callback and isRegister are ignored here.
     * Invalid login types leave mStartTime untouched, matching startAppLogin, which traces only
     * valid types.
     */
    public void recordStartTime(Activity activity, AccountInfo info, AsyncActionCallback callback,
                                boolean isRegister) {
        if (this.mLoginType.valid) {
            this.mStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Wipes the saved login info and init sid, then lets the runner for the current account's type
     * re-init. With no runner for that type it runs the full logout. getCurrentAccount must not
     * return null, because its loginType is read.
     */
    public static void restoreSession(Context context) {
        AccountInfo info = AccountManager.getInstance().getCurrentAccount();
        LoginDataHelper.getInstance().saveLoginInfo("");
        LoginDataHelper.getInstance().clearInitSid();
        ILoginRunner runner = LoginRunnerGenerator.generate(info.loginType.type);
        if (runner != null) {
            runner.init(context);
        } else {
            onLogoutComplete();
        }
    }

    /**
     * Builds the account string from the runner type: country code plus mobile for 104, 106 and
     * 107, or email for 108 and 109. For example, countryCode "1" and mobile "5550100" give
     * "15550100". The lookup runs on sExecutor, and the callback gets the SDK ret. The ret is -1
     * when there is no init sid or no response. A null info does nothing and never calls back.
     */
    public final void checkAccountExists(AccountInfo info, AsyncActionCallback callback) {
        if (info != null) {
            String account = null;
            if (this.mLoginType.type == 104 || this.mLoginType.type == 106 || this.mLoginType.type == 107) {
                // Called before the mobile is read, so the concatenation uses whatever
                // RegisterUtil.fillAccountInfo leaves in info.
                RegisterUtil.fillAccountInfo(info);
                account = info.countryCode + info.mobile;
            } else if (this.mLoginType.type == 108 || this.mLoginType.type == 109) {
                account = info.email;
            } else {
                // Only phone and email accounts can be checked
                return;
            }
            final AsyncActionCallback asyncActionCallback = callback;
            final AccountInfo accountInfo = info;
            final String str = account;
            sExecutor.execute(new Runnable() {
                public final void run() {
                    CmRawObject object = null;
                    int result = -1;
                    // Init data is loaded lazily on the worker thread and only in the UI process;
                    // in other processes the check uses whatever LoginDataHelper already holds.
                    if (RuntimeCheck.isUiProcess() && LoginDataHelper.getInstance().needInit()) {
                        LoginDataHelper.getInstance();
                        LoginDataHelper.getInstance().init();
                    }
                    // Fills the SDK IP list from cloud config if it is still empty, before the
                    // request is made.
                    AbstractLoginRunner.ensureLoginHosts();
                    try {
                        LoginDataHelper.LoginInitSid initSidObject = LoginDataHelper.getInstance().getInitSid();
                        if (initSidObject != null) {
                            object = UserManagerImpl.getInstance(BloodEyeApplication.getInstance())
                                    .cmIsAccountExist(initSidObject.loginSid, initSidObject.loginKey, str,
                                            LoginDataHelper.getCaptcha(),
                                            LoginDataHelper.getCaptchaType());
                        }
                        if (object != null) {
                            result = object.getRet();
                        }
                        // When the SDK is on an access step other than ACCESS_DOMAIN_HOST_STEP, a
                        // synthetic IOException is logged, so the access path is recorded even
                        // when the check succeeds.
                        if (Settings.getIpAccessable() !=
                                Settings.ACCESS_DOMAIN_HOST_STEP) {
                            AbstractLoginRunner.this.logLoginError(accountInfo, new IOException("Access ok"));
                        }
                    } catch (CmLoginSdkException e) {
                        e.printStackTrace();
                        AbstractLoginRunner.logInfo("Check Result : " + result +
                                ", Raw : " +
                                object + ", Account : " + str);
                        // A nonzero ret from the exception replaces the result, so callers see -1
                        // on failure only when the exception carries 0.
                        if (e.getExceptionRet() != 0) {
                            result = e.getExceptionRet();
                        }
                        LoginDataHelper.getInstance().clearInitSid();
                        AbstractLoginRunner.this.logLoginError(accountInfo, e);
                        // On exception the callback fires here once and the run ends.
                        asyncActionCallback.onResult(result, null);
                        return;
                    }
                    AbstractLoginRunner.logInfo("Check Result : " + result + ", Raw : " + object + ", Account : " + str);
                    asyncActionCallback.onResult(result, null);
                }
            });
        }
    }

    /**
     * Sent asynchronously through HttpManager; the message carries both the account and the
     * callback, so the result arrives through LoginManager.IsNickNameExistMessage.
     */
    public static void checkNickNameExists(AccountInfo accountInfo, AsyncActionCallback callback) {
        LoginManager.IsNickNameExistMessage msg = new LoginManager.IsNickNameExistMessage(accountInfo, callback);
        HttpManager n = HttpManager.getInstance();
        n.send(msg);
    }

    /** Signs the user out of the app, IM and push, as a session that ends does. */
    public static void logout() {
        onLogoutComplete();
    }

    /**
     * Undoes what onLoginComplete sets up. It resets push, the current account, pending HTTP
     * requests, the session token, the saved login info and init sid, IM, three
     * TencentTokenManager tokens, the group detail and the message presenter. It ends by asking
     * LoginCheckHelper for the login status. lastLogoutTime is stamped just after the account
     * reset.
     */
    private static void onLogoutComplete() {
        LogHelper.d(LOG_TAG, "onLogoutComplete");
        PushHelper.onLogout();
        AccountManager.getInstance().resetAccount();
        AccountManager.lastLogoutTime = System.currentTimeMillis();
        HttpManager.getInstance().cancelAll();
        SessionManager.getInstance().setToken("");
        LoginDataHelper.getInstance().saveLoginInfo("");
        LoginDataHelper.getInstance().clearInitSid();
        IMManager.instance().onUserLogout();
        TencentTokenManager.getInstance(1).setToken(null);
        TencentTokenManager.getInstance(2).setToken(null);
        TencentTokenManager.getInstance(3).setToken(null);
        LetterDispatcher.getInstance().updateGroupDetail(new GroupDetailBo());
        MsgPresenter presenter = MsgPresenter.getInstance();
        presenter.clearAll();
        LoginCheckHelper.getInstance().requestLoginStatus();
    }

    /**
     * sLastLoginTime is reset first, and every later trace in this login measures from it.
     * info.loginType is overwritten with the runner's type before anything reads it. mCallback
     * gets code 3 on the caller's thread before any network work starts.
     */
    public final void startAppLogin(AccountInfo info) {
        sLastLoginTime = System.currentTimeMillis();
        info.loginType = this.mLoginType;
        if (this.mLoginType.valid) {
            int loginTypeCode = AccountInfo.getLoginTypeCode(info);
            // Traced as step 1 with the time since recordStartTime, an empty tag and k_tstep 0.
            traceLoginDetail(1, loginTypeCode, System.currentTimeMillis() - this.mStartTime, "", 0);
        }
        if (this.mCallback != null) {
            this.mCallback.onResult(3, null);
        }
        if (LoginManager.useCmLogin) {
            sExecutor.execute(new Runnable() {
                public final void run() {
                    if (RuntimeCheck.isUiProcess() && LoginDataHelper.getInstance().needInit()) {
                        LoginDataHelper.getInstance();
                        LoginDataHelper.getInstance().init();
                    }
                    AbstractLoginRunner.ensureLoginHosts();
                    doLogin(info);
                    // Measures only until doLogin returns, counted from sLastLoginTime.
                    AbstractLoginRunner.logInfo("CM login time consume : " + (System.currentTimeMillis() - sLastLoginTime));
                }
            });
            return;
        }
        // Without the SDK path, the app-login message goes straight to HttpManager, and its result
        // comes back through createAppLoginCallback.
        HttpMsg msg = createAppLoginMessage(info);
        HttpManager n = HttpManager.getInstance();
        n.send(msg);
    }

    /**
     * Makes info the current account and starts everything tied to a signed-in user. The stored
     * email activation address and password are emptied, and the status is set to 1. Avatar upload
     * is posted to the main thread only for valid types that have a saved third-reg head URL,
     * which createSaveUserInfoMessage stores. mCallback gets 1 with info, then is cleared, so it
     * fires at most once per success. Cached cloud config (fileState 1) is loaded before the
     * network fetch.
     */
    protected final void onLoginComplete(AccountInfo info) {
        String str = LOG_TAG;
        StringBuilder stringBuilder = new StringBuilder("onLoginComplete loginType = ");
        Object obj = (this.mLoginType == null) ? "null" : Integer.valueOf(this.mLoginType.type);
        LogHelper.d(str, stringBuilder.append(obj).toString());
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("email_active_address", "");
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("email_active_password", "");
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveInt("email_active_status", 1);
        SensorsTracerUtils.onAccountLogin(info);
        AccountManager.getInstance().setCurrentAccount(info);
        AccountManager.lastLoginTime = System.currentTimeMillis();
        DatabaseHelper.getInstance(BloodEyeApplication.getInstance()).initManagers();
        if (info.loginType.valid) {
            String face = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getThirdRegHead();
            if (!TextUtils.isEmpty(face)) {
                final String str2 = face;
                MainThreadHandler.post(new Runnable() {
                    public final void run() {
                        // The cancel flag is static and shared, so it is cleared before each new
                        // upload starts.
                        UploadAvatarAsyncTask.sCancelled = false;
                        new UploadAvatarAsyncTask().upload(str2);
                    }
                });
            }
        }
        if (info.loginType.type == 101) {
            FacebookHelper.getInstance();
            FacebookHelper.enableAutoLogging();
        }
        if (this.mCallback != null) {
            this.mCallback.onResult(1, info);
            this.mCallback = null;
        }
        SnsBindPresenter.getInstance().syncSnsAccounts();
        IMManager.instance().onUserLogin();
        LocalPicPushMgr.getInstance();
        if (!LocalPicPushMgr.hasLoggedIn()) {
            LocalPicPushMgr.getInstance();
            LocalPicPushMgr.cancelAlarm();
        }
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("login_complete_once", true);
        KInfocClient.getInstance().refreshParams();
        PushHelper.reportPushState();
        new SceneHomePageHelper().refresh(false);
        BaseParamsConfig cloudParam = new CloudParamsConfig();
        cloudParam.fileState = 1;
        CloudConfigExtra.loadConfig(cloudParam);
        CloudConfigExtra.loadFromNet();
    }

    /**
     * Turns the SDK login response into the next step. The resp argument is a fallback: it is
     * traced and passed to onLoginFailed when rawObject is null, and otherwise replaced by
     * rawObject.getRet(). On ret 1 the sid, sso_token and access_token are saved as JSON and
     * retryAppLogin sends the app login. Any other ret, or an exception while reading, fails the
     * login. Every outcome traces with k_tstep 1; for example, ret 4051 traces kid 4051 and keeps
     * the init sid.
     */
    protected final void handleLoginResult(CmRawObject rawObject, int sessionId, int resp, AccountInfo info,
                                           String requestTag) {
        if (Settings.getIpAccessable() != Settings.ACCESS_DOMAIN_HOST_STEP) {
            logLoginError(info, new IOException("access ok"));
        }
        int loginTypeCode = AccountInfo.getLoginTypeCode(info);
        if (rawObject != null) {
            try {
                resp = rawObject.getRet();
                String str1 = "login result :  " + resp + ", Account : " +
                        getAccountKey(info);
                LogHelper.d(LOG_TAG, str1);
                CmProxyLogin cmProxyLogin = rawObject.getData().cast(CmProxyLogin.class);
                String captcha = cmProxyLogin.getCaptcha();
                // The captcha is saved under sessionId before ret is checked, so it is kept on
                // failures as well.
                LoginDataHelper.saveCaptcha(captcha, sessionId);
                if (resp == 1) {
                    JSONObject jsonObject = new JSONObject();
                    String strSid = cmProxyLogin.getSid();
                    String ssoToken = cmProxyLogin.getSsoToken();
                    // info carries the SSO token in extraInfo and the access token in notice into
                    // retryAppLogin.
                    info.extraInfo = ssoToken;
                    String accessToken = cmProxyLogin.getAccessToken();
                    info.notice = accessToken;
                    String str2 = "sid empty : " + TextUtils.isEmpty(strSid) + ", sso_token empty : "
                            + TextUtils.isEmpty(ssoToken) + ", access_token empty : " + TextUtils.isEmpty(accessToken);
                    LogHelper.d(LOG_TAG, str2);
                    try {
                        jsonObject.put("sid", strSid);
                        jsonObject.put("sso_token", ssoToken);
                        jsonObject.put("access_token", accessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogHelper.d(LOG_TAG, "login info parse error : " + e.getMessage());
                    }
                    String jsonObject2 = "login json keys : " + jsonObject.length();
                    LogHelper.d(LOG_TAG, jsonObject2);
                    LoginDataHelper.getInstance().saveLoginInfo(jsonObject.toString());
                    // The saved value is read straight back; a null read traces kid 2 and fails
                    // instead of sending the app login.
                    if (LoginDataHelper.getInstance().getLoginInfo() != null) {
                        traceLoginDetail(1, loginTypeCode, System.currentTimeMillis() - sLastLoginTime, requestTag, 1);
                        retryAppLogin(info, rawObject);
                    } else {
                        traceLoginDetail(2, loginTypeCode,
                                System.currentTimeMillis() - sLastLoginTime, requestTag, 1);
                        onLoginFailed(resp, rawObject);
                    }
                } else {
                    traceLoginDetail(resp, loginTypeCode,
                            System.currentTimeMillis() - sLastLoginTime, requestTag, 1);
                    onLoginFailed(resp, rawObject);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                traceLoginDetail(resp, loginTypeCode,
                        System.currentTimeMillis() - sLastLoginTime, requestTag, 1);
                onLoginFailed(resp, rawObject);
                // When getRet itself threw, resp is still the caller's value, and that value is
                // what gets traced and passed on.
                logLoginError(info, ex);
            }
            return;
        }
        traceLoginDetail(resp, loginTypeCode,
                System.currentTimeMillis() - sLastLoginTime, requestTag, 1);
        onLoginFailed(resp, rawObject);
    }

    /**
     * Both callers, startAppLogin and retryAppLogin, get a new message and a new callback bound to
     * this accountInfo.
     */
    private HttpMsg createAppLoginMessage(AccountInfo accountInfo) {
        LoginManager.AppLoginMessage msg = new LoginManager.AppLoginMessage(accountInfo, createAppLoginCallback(accountInfo));
        msg.setTmxSessionId(mRequestTag);
        return msg;
    }

    /**
     * For valid types, info.face is saved as third_reg_head, which onLoginComplete later uploads
     * as the avatar. The callback traces k_tstep 2. On result 1 it marks the user as new, tracks
     * registration and completes the login. Any other code traces time step 2 and sends mCallback
     * code 2 with "00004".
     */
    protected final HttpMsg createSaveUserInfoMessage(AccountInfo accountInfo) {
        if (accountInfo.loginType.valid) {
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("third_reg_head", accountInfo.face);
        }
        LoginManager.SaveUserInfoMessage msg = new LoginManager.SaveUserInfoMessage(accountInfo, new
                AsyncActionCallback() {
            public void onResult(int resultCode, Object objParam) {
                logInfo("saveUserInfo result : " + resultCode + ", Account : " +
                getAccountKey(accountInfo));
                AbstractLoginRunner.traceLoginDetail(resultCode, AccountInfo.getLoginTypeCode(accountInfo), System.currentTimeMillis() - sLastLoginTime, "", 2);
                if (resultCode == 1) {
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).saveBoolean("is_new_user", true);
                    AccountInfo info = (AccountInfo) objParam;
                    // The returned info takes its countryCode from the request for type 104, so
                    // getAccountKey and later uses get the request's value.
                    if (info.loginType.type == 104) {
                        info.countryCode = accountInfo.countryCode;
                    }
                    AccountUtil.trackRegisterSuccess(info);
                    onLoginComplete(info);
                    logInfo("saveUserInfo time consume :" + (System.currentTimeMillis() - sLastLoginTime));
                    traceLoginTime(1, AccountInfo.getLoginTypeCode(info), System.currentTimeMillis() -
                            sLastLoginTime);
                    return;
                }
                AccountInfo info2 = new AccountInfo();
                // A fresh AccountInfo carrying only the runner's type is built, so the failure
                // trace still gets a login type code without reading objParam.
                info2.loginType = getLoginType();
                traceLoginTime(2, AccountInfo.getLoginTypeCode(info2), System.currentTimeMillis() -
                                sLastLoginTime);
                if (mCallback != null) {
                    mCallback.onResult(2, "00004");
                }
            }
        });
        msg.setTmxSessionId(this.mRequestTag);
        return msg;
    }

    /**
     * Every result is first traced with k_tstep 3. Result 4 sends the save-user-info message and
     * gives mCallback 4 with "00003". Result 1 copies the request's loginType, and for type 104
     * its countryCode, onto the returned info and completes the login. Any other result traces
     * time step 2 and gives mCallback 2 with "00003".
     */
    private AsyncActionCallback createAppLoginCallback(AccountInfo accountInfo) {
        return new AsyncActionCallback() {
            public void onResult(int resultCode, Object objParam) {
                String str = "Result : " + resultCode + " objParam : " + objParam;
                logInfo("appLoginCM result : " + resultCode + ", Account : " + getAccountKey(accountInfo));
                LogHelper.d("Login", str);
                AbstractLoginRunner.traceLoginDetail(resultCode, AccountInfo.getLoginTypeCode(accountInfo), System.currentTimeMillis() - sLastLoginTime, "", 3);
                if (resultCode == 4) {
                    HttpMsg msg = createSaveUserInfoMessage(accountInfo);
                    HttpManager n = HttpManager.getInstance();
                    n.send(msg);
                    if (mCallback != null) {
                        mCallback.onResult(4, "00003");
                    }
                    logInfo("appLoginCM time consume :" + (System.currentTimeMillis() - sLastLoginTime));
                } else if (resultCode == 1) {
                    AccountInfo info = (AccountInfo) objParam;
                    info.loginType = accountInfo.loginType;
                    if (info.loginType.type == 104) {
                        info.countryCode = accountInfo.countryCode;
                    }
                    // A userId equal to Commons.getSdkValue is reported with bug code 2023, but
                    // the login still completes.
                    if (TextUtils.equals(info.userId, Commons.getSdkValue(BloodEyeApplication.getInstance()))) {
                        BugReportUtil.reportBug(2023, 0, info.userId);
                    }
                    onLoginComplete(info);
                    AbstractLoginRunner.traceLoginTime(1, AccountInfo.getLoginTypeCode(info), System.currentTimeMillis() - sLastLoginTime);
                } else {
                    AbstractLoginRunner.traceLoginTime(2, AccountInfo.getLoginTypeCode(accountInfo), System.currentTimeMillis() - sLastLoginTime);
                    if (mCallback != null) {
                        mCallback.onResult(2, "00003");
                    }
                }
            }
        };
    }

    /**
     * Runs before each SDK request. Only when the SDK has no IP list does it read login_host_ip
     * from cloud config and split it on '&'; for example, "a&b" gives two entries. Changes to the
     * cloud value are not picked up while a list is already set.
     */
    protected static void ensureLoginHosts() {
        if (Settings.getIpsArray() == null) {
            Integer valueOf = Integer.valueOf(2);
            Settings.setIps(CloudConfigExtra.getString("skip", "login_host_ip", "203.0.113.10").split("&"));
        }
    }

    /**
     * Builds one log line from the exception message plus its cause, with every '&' removed. When
     * the cause is an UnknownHostException, the DNS servers are added. The current stack trace is
     * logged afterwards. A null info logs nothing. If building the line throws, the line is logged
     * without the DNS part.
     */
    public final void logLoginError(AccountInfo info, Exception e) {
        if (info != null) {
            String errorNet = "";
            try {
                errorNet = e.getMessage() == null ? "" : e.getMessage();
                errorNet = errorNet.replaceAll("&", "");
                String network = "";
                if (e.getCause() != null) {
                    errorNet = errorNet + "  " + e.getCause().toString();
                    errorNet = errorNet.replaceAll("&", "");
                    if (e.getCause() instanceof UnknownHostException) {
                        int i = this.mUnknownHostCount;
                        this.mUnknownHostCount = i + 1;
                        // The post-increment compares the old count: counts 0 and 1 set the flag,
                        // and from the third unknown-host error on it is left as it is.
                        if (i < 2) {
                            this.mHostRetryPending = true;
                        }
                        BloodEyeApplication.getInstance().getApplicationContext();
                        network = NetworkUtil.getDnsServers();
                    }
                }
                LogHelper.d(LOG_TAG, "Account : " + getAccountKey
                        (info) + ", Error : " + errorNet + ", DNS :" + network);
            } catch (Exception e2) {
                LogHelper.d(LOG_TAG, "Account : " + getAccountKey(info) + ", Error : " + errorNet);
            }
            LogHelper.d(LOG_TAG, Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Every code except 4051 clears the init sid and the saved login info, so 4051 keeps both.
     * mCallback gets 2 with the raw response, which is null when the SDK returned nothing.
     */
    private void onLoginFailed(int resp, CmRawObject data) {
        if (resp != 4051) {
            LoginDataHelper h = LoginDataHelper.getInstance();
            h.clearInitSid();
            LoginDataHelper.getInstance().saveLoginInfo("");
        }
        String str1 = "login result : " + resp + " " + getClass().getSimpleName();
        LogHelper.d(LOG_TAG, str1);
        if (this.mCallback != null) {
            this.mCallback.onResult(2, data);
        }
    }

    /**
     * Subclasses may override it. The base version sends a new app-login message on each call.
     */
    protected void retryAppLogin(AccountInfo info, CmRawObject rawObject) {
        HttpMsg msg = createAppLoginMessage(info);
        HttpManager n = HttpManager.getInstance();
        n.send(msg);
    }

    protected static void logInfo(String info) {
        LogHelper.d(LOG_TAG, info);
    }

    /**
     * Picks the key by the runner's mLoginType, but otherwise falls back to the info's own
     * loginType.type. For example, a runner of type 101 gives "101" for info set up by
     * startAppLogin. A null info gives an empty string.
     */
    public final String getAccountKey(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return "";
        }
        if (this.mLoginType.type == 104 || this.mLoginType.type == 106 || this.mLoginType.type == 107) {
            return accountInfo.countryCode + accountInfo.mobile;
        }
        if (this.mLoginType.type == 108 || this.mLoginType.type == 109) {
            return accountInfo.email;
        }
        return "" + accountInfo.loginType.type;
    }

    /**
     * Reports event kewl_20003 through BaseTracerImpl. kid is the step, 1 on success and 2 on
     * failure at the call sites here. kid2 is the login type code, and k_time is the elapsed
     * milliseconds.
     */
    public static void traceLoginTime(int kStep, int loginType, long costTime) {
        BaseTracer builder = new BaseTracerImpl("kewl_20003");
        builder.setInt("kid", kStep);
        builder.setInt("kid2", loginType);
        builder.put("k_time", costTime).report();
    }

    /**
     * Reports kewl_20004 through DualTracerImpl. kid carries a step or a raw result code. k_tstep
     * names the stage that traced it: 0 start, 1 SDK result, 2 save user info, 3 app login. con
     * carries the request tag.
     */
    public static void traceLoginDetail(int kStep, int loginType, long costTime, String tag, int loginStep) {
        StringBuilder sb = new StringBuilder();
        sb.append("kid : ").append(kStep);
        sb.append(", kid2 : ").append(loginType);
        sb.append(", k_time : ").append(costTime);
        sb.append(", con : ").append(tag);
        sb.append(", k_tstep : ").append(loginStep);
        BaseTracer tracer = DualTracerImpl.create("kewl_20004");
        tracer.setInt("kid", kStep);
        tracer.setInt("kid2", loginType);
        tracer = tracer.put("k_time", costTime).setString("con", tag);
        tracer.setInt("k_tstep", loginStep);
        tracer.report();
    }
}
