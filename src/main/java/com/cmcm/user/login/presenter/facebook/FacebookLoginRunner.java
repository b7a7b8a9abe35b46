/*
 * Runs a Facebook login for the app's account system. recordStartTime checks that the SDK is
 * initialised, builds a fresh FacebookLogin with its own CallbackManager, registers its
 * profileCallback and opens the Facebook dialog. A state-1 result is stamped with this runner's
 * login type and passed to startAppLogin. Any other state is traced with the time elapsed since
 * sLastLoginTime and forwarded to mCallback as failure. The hosting activity must forward
 * onActivityResult for the SDK's answer to arrive, and doLogin then exchanges the token through
 * the login SDK and hands the outcome to handleLoginResult.
 */
package com.cmcm.user.login.presenter.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.alterel.sdk.cmloginsdkjar.sdk.usermanager.UserManagerImpl;
import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

/**
 * 使用Facebook账号登录
 *
 */
public class FacebookLoginRunner extends AbstractLoginRunner {

    private FacebookLogin facebookLogin;

    public FacebookLoginRunner() {
        // 101 is also the type code that doLogin passes to handleLoginResult.
        mLoginType = new ILoginRunner.LOGIN_TYPE(101);
        // The constructor initialises the SDK here, so that the isInitialized check in
        // recordStartTime can pass.
        onLogoutComplete();
    }

    /**
     * 初始化Facebook SDK. Without the app's Facebook app id the SDK refuses (FacebookException);
     * the login then ends through the login callback's error path.
     */
    public static void onLogoutComplete() {
        try {
            FacebookSdk.sdkInitialize(BloodEyeApplication.getInstance());
        } catch (FacebookException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recordStartTime(Activity act, AccountInfo requestAccountInfo, AsyncActionCallback callback, boolean returnLogin) {
        super.recordStartTime(act, requestAccountInfo, callback, returnLogin);
        // mCallback is stored before the initialisation check so that the early failure can be
        // reported through it.
        mCallback = callback;
        // Without the app's Facebook app id the SDK is not initialised and can't log in: the login
        // fails as on the SDK's own errors (FacebookLogin's "00001 4").
        if (!FacebookSdk.isInitialized()) {
            mCallback.onResult(2, "00001 4 " + new FacebookException("the Facebook SDK is not initialized"));
            return;
        }
        // A new FacebookLogin is made for each attempt, so the states and callbacks of an earlier
        // attempt are not reused.
        facebookLogin = new FacebookLogin();

        facebookLogin.callbackManager = CallbackManager.Factory.create();
        // profileCallback is registered rather than loginCallback, so success waits for the Graph
        // profile before it reaches the callback below.
        LoginManager.getInstance().registerCallback(facebookLogin.callbackManager, facebookLogin.profileCallback);
        facebookLogin.callback = new AsyncActionCallback() {
            @Override
            public void onResult(int nState, Object object) {
                // State 1 is expected to carry the AccountInfo copy that profileCallback builds.
                if (nState == 1) {
                    AccountInfo accountInfo = (AccountInfo) object;
                    accountInfo.loginType = getLoginType();
                    startAppLogin(accountInfo);

                } else {
                    // Every other state, including 5, reaches mCallback as failure state 2. Before
                    // that it is traced as kewl_20003 with kid 3, the time since sLastLoginTime in
                    // k_time and the login type code in kid2.
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.loginType = getLoginType();
                    BaseTracer tracer = new BaseTracerImpl("kewl_20003");
                    tracer.setInt("kid", 3);
                    BaseTracer timeTracer = tracer.put("k_time", System.currentTimeMillis() - sLastLoginTime);
                    timeTracer.setInt("kid2", AccountInfo.getLoginTypeCode(accountInfo));
                    timeTracer.report();
                    mCallback.onResult(2, object);
                }
            }
        };
        FacebookLogin.startLogin(act);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // facebookLogin is null before the first attempt and after init, and activity results are
        // then dropped.
        if (facebookLogin != null) {
            facebookLogin.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void init(Context context) {
        // The Facebook helper is stopped and dropped before the base reset, so a late activity
        // result is ignored.
        if (facebookLogin != null) {
            facebookLogin.stopProfileTracking();
            facebookLogin = null;
        }
        super.init(context);
    }

    @Override
    public void doLogin(AccountInfo accountInfo) {
        // extraInfo is where profileCallback stored the Facebook access token.
        String openId = accountInfo.extraInfo;
        String appToken = accountInfo.refreshCode;

        CmRawObject result = null;
        int nLoginRet;
        try {
            LoginDataHelper.LoginInitSid sidInfo = LoginDataHelper.getInstance().getInitSid();
            // Without an init sid no request is made, so result stays null and nLoginRet becomes
            // -1.
            if (sidInfo != null) {
                result = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext())
                        .facebookLoginWithExtra(sidInfo.loginSid, sidInfo.loginKey, openId, appToken, LoginDataHelper.getInstance().getExtraInfo(), LoginDataHelper.getInstance().getCommonParams());
            }
            nLoginRet = result != null ? result.getRet() : -1;
        } catch (CmLoginSdkException e) {
            // A login SDK exception clears the cached sid, takes the exception's return code as
            // nLoginRet and logs the error, leaving result null.
            LoginDataHelper.getInstance().clearInitSid();
            e.printStackTrace();
            nLoginRet = e.getExceptionRet();
            logLoginError(accountInfo, e);
        }

        // Reached on every path, with result possibly null; 101 matches the login type set in the
        // constructor.
        handleLoginResult(result, 101, nLoginRet, accountInfo, "");
    }
}
