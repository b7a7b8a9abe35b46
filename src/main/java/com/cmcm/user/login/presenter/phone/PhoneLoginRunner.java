/*
 * Runs phone-number account operations against the login SDK: password login, registration and
 * code-based login through the inherited runner flow, plus static background tasks that reset a
 * password, send an SMS code, bind or unbind a mobile, and check a code. Each operation fills the
 * account info, lazily initialises the shared LoginDataHelper in the main process, reads its init
 * session id and key, calls UserManagerImpl, and turns the response or the exception's code into
 * an integer ret. A failing SDK call clears the cached init session in LoginDataHelper. For login,
 * recordStartTime stores the activity and callback and then starts the app login, and doLogin
 * picks the SDK call from the phoneType fixed in the constructor. The static tasks run on
 * sExecutor and report through their callback, mostly collapsing the outcome to 1 or 2.
 */
package com.cmcm.user.login.presenter.phone;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.alterel.sdk.cmloginsdkjar.sdk.usermanager.UserManagerImpl;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.RuntimeCheck;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.cmcm.user.login.presenter.util.RegisterUtil;
import com.ralviria.recordlib.service.util.LogHelper;

/**
 * 手机发送验证码
 * 手机注册
 * 手机登录
 */
public class PhoneLoginRunner extends AbstractLoginRunner {

    private static final String TAG = "com.cmcm.user.login.presenter.phone.PhoneLoginRunner";

    /**
     * Chooses which SDK call doLogin makes and which login type code the runner carries, and makes
     * retryAppLogin answer directly for VERIFICATION_CODE.
     */
    public enum PHONE_TYPE {
        LOGIN,
        REGISTER,
        VERIFICATION_CODE
    }

    /**
     * Set by recordStartTime from the activity passed in.
     */
    private Activity activity = null;

    /**
     * Fixed at construction and read by doLogin and retryAppLogin to branch.
     */
    private PHONE_TYPE phoneType = null;

    /**
     * Maps the type to a login type code: REGISTER gives 106, LOGIN gives 104, and any other
     * value, VERIFICATION_CODE or a null argument, gives 107.
     */
    public PhoneLoginRunner(PHONE_TYPE phoneType) {
        mLoginType.valid = false;
        this.phoneType = phoneType;
        if (this.phoneType == PHONE_TYPE.REGISTER) {
            mLoginType = new ILoginRunner.LOGIN_TYPE(106);
        } else if (this.phoneType == PHONE_TYPE.LOGIN) {
            mLoginType = new ILoginRunner.LOGIN_TYPE(104);
        } else {
            mLoginType = new ILoginRunner.LOGIN_TYPE(107);
        }
    }

    /**
     * Calls the superclass first, then stores the activity and callback before startAppLogin, so
     * mCallback is already set when results come back through it, as in retryAppLogin.
     */
    @Override
    public final void recordStartTime(Activity activityParam, AccountInfo accoutInfo, AsyncActionCallback callback, boolean isFromPreload) {
        super.recordStartTime(activityParam, accoutInfo, callback, isFromPreload);

        activity = activityParam;
        mCallback = callback;
        startAppLogin(accoutInfo);
    }

    /**
     * A null account returns at once without any callback or handleLoginResult call. Otherwise
     * exactly one SDK call is made, chosen by phoneType, and its outcome always ends in
     * handleLoginResult.
     */
    @Override
    public final void doLogin(AccountInfo accoutInfo) {
        CmRawObject result = null;
        // ret stays -1 when there is no init session, when the SDK returns null, or when the
        // exception carries a code of 0.
        int ret = -1;
        String countryCode;
        String phone;
        String psw;
        String sms;
        if(null == accoutInfo)
            return ;

        // LoginDataHelper is set up lazily and only from the main process; other processes use
        // whatever state it already has.
        if( RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit() ){
            LoginDataHelper.getInstance().init();
        }

        // Must run before the fields below are read, so the country code, mobile, password and
        // refresh code reflect what it fills in.
        RegisterUtil.fillAccountInfo( accoutInfo);

        countryCode = accoutInfo.countryCode;
        phone = accoutInfo.mobile;
        psw = accoutInfo.password;
        sms = accoutInfo.refreshCode;
        // Stamps the account with this runner's login type so the later result handling sees which
        // flow produced it.
        accoutInfo.loginType = getLoginType();

        // Plain concatenation with no separator: countryCode 44 and mobile 7700 give 447700, and a
        // null part appears as the text null.
        String phoneStr = countryCode + phone;
        // Read once for all three branches; when it is null no SDK request is sent, result stays
        // null and ret stays -1, yet handleLoginResult is still called.
        LoginDataHelper.LoginInitSid initSid = LoginDataHelper.getInstance().getInitSid();
        if (phoneType == PHONE_TYPE.LOGIN) {
            try {
                if( initSid != null ) {
                    result = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).
                            cmLoginWithExtra(initSid.loginSid, initSid.loginKey, phoneStr, psw, sms, LoginDataHelper.getInstance().getExtraInfo(),
                                    LoginDataHelper.getInstance().getCommonParams());
                }

                // A null result keeps ret at -1 instead of throwing.
                if (result != null) {
                    ret = result.getRet();
                }
            } catch (CmLoginSdkException e) {
                e.printStackTrace();
                // Only a non-zero exception code replaces ret, so a zero code leaves it at -1.
                if( e.getExceptionRet() != 0 ){
                    ret = e.getExceptionRet();
                }
                LogHelper.d(LOG_TAG, phoneStr + " Login Result : " + ret);
                // Drops the cached init session after a failed call, so the next operation that
                // reads getInitSid no longer receives this session.
                LoginDataHelper.getInstance().clearInitSid();
                logLoginError(accoutInfo, e);
            }

            LogHelper.d(LOG_TAG, phoneStr + " Login Result : " + ret + ", Raw : " + result);
            // After an exception, result is null and ret holds the exception code or -1; login
            // type 104 is passed along with them.
            handleLoginResult(result, 104, ret, accoutInfo, phoneStr);
        } else if (phoneType == PHONE_TYPE.REGISTER) {
            // Registration sends both the refresh code as sms and this code, together with the
            // password.
            String yzm = accoutInfo.loginOrRegisterCode;

            try {
                if( initSid != null ) {
                    result = UserManagerImpl.getInstance(BloodEyeApplication.getInstance())
                            .cmRegistWithExtra(initSid.registerSid, initSid.registerKey,
                                    phoneStr, psw, sms, yzm, LoginDataHelper.getInstance().getExtraInfo(),
                                    LoginDataHelper.getInstance().getCommonParams());
                }

                if (result != null) {
                    ret = result.getRet();
                }
            } catch (CmLoginSdkException e) {
                e.printStackTrace();
                if( e.getExceptionRet() != 0 ){
                    ret = e.getExceptionRet();
                }
                // Same failure handling as login: the init session is dropped before the error is
                // logged and recorded.
                LoginDataHelper.getInstance().clearInitSid();
                LogHelper.d(LOG_TAG, phoneStr + " Register Result : " + ret + " " + getClass().getSimpleName());
                logLoginError(accoutInfo, e);
            }

            LogHelper.d(LOG_TAG, phoneStr + " Register Result : " + ret + " , Raw : " + result);
            // Results are handled under login type 106.
            handleLoginResult(result, 106, ret, accoutInfo, phoneStr);
        } else {
            // Code login sends this code where the other branches send the password, alongside the
            // refresh code.
            String yzm = accoutInfo.loginOrRegisterCode;
            try {
                if( initSid != null ) {
                    result = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).
                            cmLoginWithIdentifyingCode(initSid.loginSid, initSid.loginKey, phoneStr, yzm, sms, LoginDataHelper.getInstance().getExtraInfo(),
                                    LoginDataHelper.getInstance().getCommonParams());
                }

                if (result != null) {
                    ret = result.getRet();
                }
            } catch (CmLoginSdkException e) {
                e.printStackTrace();
                if( e.getExceptionRet() != 0 ){
                    ret = e.getExceptionRet();
                }
                LoginDataHelper.getInstance().clearInitSid();
                LogHelper.d(LOG_TAG, phoneStr + " Verification Login Result : " + ret + " " + getClass().getSimpleName());
                logLoginError(accoutInfo, e);
            }

            LogHelper.d(LOG_TAG, phoneStr + " Verification Login Result : " + ret + " , Raw : " + result);
            // Results are handled under login type 107.
            handleLoginResult(result, 107, ret, accoutInfo, phoneStr);
        }

    }

    /**
     * Phone flows need no activity result, so this override does nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    /**
     * For VERIFICATION_CODE, the inherited retry is skipped and the stored callback gets 1 with
     * the account; it relies on recordStartTime having set mCallback.
     */
    @Override
    public final void retryAppLogin(final AccountInfo accoutInfo, CmRawObject result){
        if( phoneType == PHONE_TYPE.VERIFICATION_CODE ){
            mCallback.onResult(1,accoutInfo);
        }else {
            super.retryAppLogin( accoutInfo, result);
        }
    }

    /**
     * 重置密码，回调结果为服务端返回的 ret
     */
    public static void resetPassword(final AccountInfo accoutInfo, final AsyncActionCallback callback){
        // A null account returns without invoking the callback, so callers waiting on it get no
        // answer.
        if(null == accoutInfo)
            return ;

        // The SDK call runs on sExecutor, and the callback is invoked on that executor thread, not
        // the caller's.
        sExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                CmRawObject result = null;
                int ret = -1;
                RegisterUtil.fillAccountInfo(accoutInfo);
                if( RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit() ){
                    LoginDataHelper.getInstance().init();
                }

                String phone = accoutInfo.countryCode + accoutInfo.mobile;
                String psw = accoutInfo.password;

                try
                {
                    LoginDataHelper.LoginInitSid initSid = LoginDataHelper.getInstance().getInitSid();
                    LoginDataHelper.LoginInfo loginSid = LoginDataHelper.getInstance().getLoginInfo();
                    // With no stored LoginInfo, an empty account id is sent instead of null.
                    String accountId = loginSid != null ? loginSid.accountId : "";
                    if (initSid != null) {
                        result = UserManagerImpl.getInstance(BloodEyeApplication.getInstance()).cmSetPwdPassword(initSid.loginSid, initSid.loginKey, accountId,
                                        phone, psw, LoginDataHelper.getInstance().getExtraInfo(),
                                        LoginDataHelper.getInstance().getCommonParams());
                    }

                    // ret becomes the server's code, or stays -1 with no session or no result.
                    if (result != null) {
                        ret = result.getRet();
                    }
                }
                catch (CmLoginSdkException e)
                {
                    e.printStackTrace();
                    // This message always says -1, even when the exception code replaces ret a few
                    // lines later.
                    LogHelper.d(LOG_TAG, phone + " reset password result : -1");

                    if( e.getExceptionRet() != 0 ){
                        ret = e.getExceptionRet();
                    }
                    LoginDataHelper.getInstance().clearInitSid();
                }

                LogHelper.d(LOG_TAG, phone + " reset password result : " + ret + ", raw : " + result);

                // Unlike the other static tasks, the raw ret is passed through unchanged and the
                // data argument is always null.
                callback.onResult(ret,null);

            }
        });
    }

    /**
     * 竟然让我 send sms也需要“初始化”...
     */
    public static void sendSmsCode(final AccountInfo accoutInfo, final String smsType, final AsyncActionCallback callback) {

        if(null == accoutInfo)
            return ;

        // Unlike the other tasks, this one fills the account before initialising LoginDataHelper;
        // both steps happen before any field is read.
        sExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                RegisterUtil.fillAccountInfo(accoutInfo);

                String phone = accoutInfo.countryCode + accoutInfo.mobile;

                if( RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit() ){
                    LoginDataHelper.getInstance().init();
                }

                LoginDataHelper.LoginInfo loginSid = LoginDataHelper.getInstance().getLoginInfo();
                String accountId = loginSid != null ? loginSid.accountId : "";

                LoginDataHelper.LoginInitSid initSid = LoginDataHelper.getInstance().getInitSid();

                // Two country values go to the SDK: the dialling code from the account and the ISO
                // code from GlobalEnv.
                String countryCode = accoutInfo.countryCode;
                String countryStr = GlobalEnv.getIsoCountryCode();

                CmRawObject sendSmsResult = null;
                int ret = -1;

                try {

                    // Without an init session no SMS request is made and the outcome falls through
                    // to the failure callback.
                    if( initSid != null ) {
                        sendSmsResult = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext())
                                .cmSendSms(initSid.loginSid, initSid.loginKey, smsType, phone, accountId, countryStr,
                                        countryCode, LoginDataHelper.getInstance().getCommonParams());
                    }

                    if (sendSmsResult != null) {
                        ret = sendSmsResult.getRet();
                    }
                } catch (CmLoginSdkException ee) {
                    ee.printStackTrace();

                    // The bug report text carries the user id, the mobile, the SMS type and the
                    // exception; its stack trace comes from a new Throwable, so it shows this call
                    // site rather than where the exception was thrown.
                    ApplicationDelegate.reportBug(
                            500,
                            1,
                            "user id : " + AccountManager.getInstance().getUserId() + ", mobile : " + phone + ", type : " + smsType +
                                    ", exception ret : " + ee.getExceptionRet() +
                                    ", exception : " + ee.toString() + ", result : " + -1 +
                                    ", stack trace : " + Log.getStackTraceString(new Throwable())
                    );

                    if( ee.getExceptionRet() != 0 ){
                        ret = ee.getExceptionRet();
                    }

                    LoginDataHelper.getInstance().clearInitSid();
                }

                // Only ret 1 maps to success; every other value, including -1 from a missing
                // session, maps to 2, and the result object may be null.
                if (ret == 1) {
                    callback.onResult(1, sendSmsResult);
                } else {
                    callback.onResult( 2, sendSmsResult );
                }

            }
        });

    }

    /**
     * 绑定手机
     */
    public static void bindMobile(final AccountInfo accoutInfo, final AsyncActionCallback callback) {

        if(null == accoutInfo)
            return ;

        sExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                RegisterUtil.fillAccountInfo( accoutInfo );

                String phone = accoutInfo.countryCode + accoutInfo.mobile;
                // The code to verify is sent together with the concatenated phone number.
                String code = accoutInfo.loginOrRegisterCode;

                if( RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit() ){
                    LoginDataHelper.getInstance().init();
                }

                LoginDataHelper.LoginInfo loginSid = LoginDataHelper.getInstance().getLoginInfo();
                String accountId = loginSid != null ? loginSid.accountId : "";

                LoginDataHelper.LoginInitSid initSid = LoginDataHelper.getInstance().getInitSid();
                CmRawObject bindMobileResult = null;
                int ret = -1;
                try {

                    if( initSid != null ) {
                        bindMobileResult = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).
                                cmBindMobile(initSid.loginSid, initSid.loginKey, accountId,
                                        code, phone, LoginDataHelper.getInstance().getCommonParams());
                    }

                    // The ret is read from the raw map rather than getRet, accepting a String or
                    // an Integer; any other type leaves -1. A non-numeric string makes parseInt
                    // throw NumberFormatException, which the CmLoginSdkException handler does not
                    // catch, so no callback follows.
                    if (bindMobileResult != null) {
                        Object obj = bindMobileResult.asMap().get("ret");
                        if (obj instanceof String) {
                            ret = Integer.parseInt((String) obj);
                        }else if( obj instanceof Integer ){
                            ret = (Integer) obj;
                        }
                    }
                } catch (CmLoginSdkException ee) {
                    ee.printStackTrace();
                    if( ee.getExceptionRet() != 0 ){
                        ret = ee.getExceptionRet();
                    }
                    // Any SDK failure drops the cached init session, as in the other tasks.
                    LoginDataHelper.getInstance().clearInitSid();
                }

                // Collapses to 1 for ret 1 and 2 for anything else, handing back the raw result,
                // which is null when no call succeeded.
                if (ret == 1) {
                    callback.onResult(1, bindMobileResult);
                } else {
                    callback.onResult( 2, bindMobileResult );
                }
            }
        });
    }

    /**
     * 解除绑定手机
     */
    public static void unbindMobile(final AccountInfo accoutInfo, final AsyncActionCallback callback) {

        if (null == accoutInfo)
            return;

        sExecutor.execute(new Runnable() {

            @Override
            public void run() {

                // Mirrors bindMobile step for step, calling cmUnbindMobile with the same
                // arguments.
                RegisterUtil.fillAccountInfo(accoutInfo);

                String phone = accoutInfo.countryCode + accoutInfo.mobile;
                String code = accoutInfo.loginOrRegisterCode;

                if( RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit() ){
                    LoginDataHelper.getInstance().init();
                }

                LoginDataHelper.LoginInfo loginSid = LoginDataHelper.getInstance().getLoginInfo();
                String accountId = loginSid != null ? loginSid.accountId : "";

                LoginDataHelper.LoginInitSid initSid = LoginDataHelper.getInstance().getInitSid();
                CmRawObject unBindMobileResult = null;
                int ret = -1;

                try {

                    if( initSid != null ) {
                        unBindMobileResult = UserManagerImpl.getInstance(BloodEyeApplication
                                .getInstance().getApplicationContext()).
                                cmUnbindMobile(initSid.loginSid, initSid.loginKey,
                                accountId, code, phone, LoginDataHelper.getInstance().getCommonParams());
                    }

                    if (unBindMobileResult != null) {
                        // Same String-or-Integer parsing of ret as bindMobile, with the same -1
                        // fallback for other types.
                        Object obj = unBindMobileResult.asMap().get("ret");
                        if (obj instanceof String) {
                            ret = Integer.parseInt((String) obj);
                        }else if( obj instanceof Integer ){
                            ret = (Integer) obj;
                        }
                    }
                } catch (CmLoginSdkException ee) {
                    ee.printStackTrace();
                    if( ee.getExceptionRet() != 0 ){
                        ret = ee.getExceptionRet();
                    }
                    // Clears the init session after a failed SDK call.
                    LoginDataHelper.getInstance().clearInitSid();
                }

                // Result codes collapse to 1 or 2 in the same way as bindMobile.
                if (ret == 1) {
                    callback.onResult(1, unBindMobileResult);
                } else {
                    callback.onResult( 2, unBindMobileResult );
                }
            }

        });
    }

    /**
     * 验证手机验证码
     */
    public static void checkCodeExist(final AccountInfo accoutInfo, final AsyncActionCallback callback) {

        if (null == accoutInfo) {
            return;
        }

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {

                RegisterUtil.fillAccountInfo(accoutInfo);

                String phone = accoutInfo.countryCode + accoutInfo.mobile;
                // The code checked is the login or register code, paired with the concatenated
                // phone number.
                String code = accoutInfo.loginOrRegisterCode;

                if( RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit() ){
                    LoginDataHelper.getInstance().init();
                }

                LoginDataHelper.LoginInfo loginSid = LoginDataHelper.getInstance().getLoginInfo();
                String accountId = loginSid != null ? loginSid.accountId : "";

                LoginDataHelper.LoginInitSid initSid = LoginDataHelper.getInstance().getInitSid();
                CmRawObject checkCodeResult = null;
                int ret = -1;
                try {

                    if( initSid != null ) {
                        // Unlike the other calls, this one passes a fixed 5 and sends neither
                        // extra info nor common params.
                        checkCodeResult = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).cmCodeExist(initSid.loginSid, initSid.loginKey,
                                accountId, code, phone, 5);
                    }

                    if (checkCodeResult != null) {
                        // ret is parsed from a String or an Integer in the raw map; any other type
                        // leaves -1.
                        Object obj = checkCodeResult.asMap().get("ret");
                        if (obj instanceof String) {
                            ret = Integer.parseInt((String) obj);
                        }else if( obj instanceof Integer ){
                            ret = (Integer) obj;
                        }
                    }
                } catch (CmLoginSdkException ee) {
                    ee.printStackTrace();
                    if( ee.getExceptionRet() != 0 ){
                        ret = ee.getExceptionRet();
                    }
                    LoginDataHelper.getInstance().clearInitSid();
                }

                // Only ret 1 reports success; everything else, including a missing session,
                // reports 2 with the possibly null result.
                if (ret == 1) {
                    callback.onResult(1, checkCodeResult);
                } else {
                    callback.onResult( 2, checkCodeResult );
                }
            }
        });
    }
}
