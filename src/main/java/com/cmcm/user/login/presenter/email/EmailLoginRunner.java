/*
 * Performs email login or registration through the login SDK's UserManagerImpl, using session ids
 * and keys cached by LoginDataHelper, and turns the outcome into a result code. The EMAIL_TYPE
 * chosen at construction fixes both the branch doLogin takes and the login type: 109 for register,
 * 108 otherwise. recordStartTime stores the activity and callback, then calls startAppLogin.
 * doLogin records the activation state in ServiceConfigManager before handing the raw result to
 * handleLoginResult. The static sendEmailAsync sends a mail on the shared executor, and
 * onLogoutComplete resets the activation keys that saveEmailActiveState writes.
 */
package com.cmcm.user.login.presenter.email;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.model.CmProxyLogin;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.alterel.sdk.cmloginsdkjar.sdk.usermanager.UserManagerImpl;
import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.RuntimeCheck;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.ralviria.recordlib.service.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginRunner extends AbstractLoginRunner {

    private Activity activity = null;
    /**
     * Fixed by the constructor; REGISTER selects the register branch in doLogin, and any other
     * value, null included, selects the login branch.
     */
    private EMAIL_TYPE emailType = null;

    public enum EMAIL_TYPE {
        LOGIN,
        REGISTER,
    }

    /**
     * Only REGISTER maps to 109; LOGIN and null both map to 108.
     */
    public EmailLoginRunner(EMAIL_TYPE type) {
        this.emailType = type;
        if(this.emailType == EMAIL_TYPE.REGISTER) {
            mLoginType = new ILoginRunner.LOGIN_TYPE(109);
        } else {
            mLoginType = new ILoginRunner.LOGIN_TYPE(108);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * super runs first, then the activity and callback are stored before startAppLogin, so
     * anything that login reads through mCallback sees this call's callback.
     */
    @Override
    public final void recordStartTime(Activity activity, AccountInfo info, AsyncActionCallback callback, boolean externalCall) {
        super.recordStartTime(activity, info, callback, externalCall);

        this.activity = activity;
        this.mCallback = callback;

        startAppLogin(info);
    }

    @Override
    public final void doLogin(AccountInfo info) {
        // A null info ends the call with no result reported to any callback.
        if (info == null) {
            return;
        }

        // Session data is initialised lazily and only in the main process; in other processes
        // getInitSid returns whatever is already cached, possibly null.
        if (RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit()) {
            LoginDataHelper.getInstance().init();
        }

        String account = info.email;
        String password = info.password;
        String refreshCode = info.refreshCode;
        // The runner's own type overwrites whatever login type the caller put in info.
        info.loginType = getLoginType();
        // Stays -1, with raw null, when initSid is null, because then no SDK call is made.
        int ret = -1;

        getClass().getSimpleName();

        // One snapshot serves both branches: registration uses its register sid and key, login its
        // login sid and key.
        LoginDataHelper.LoginInitSid initSid = LoginDataHelper.getInstance().getInitSid();
        
        if(this.emailType == EMAIL_TYPE.REGISTER) {
        	//email register
        	CmRawObject raw = null;
        	String verifyCode = info.loginOrRegisterCode;
        	try {
        		if(initSid != null) {
        			UserManagerImpl usermanager = UserManagerImpl.getInstance(BloodEyeApplication.getInstance());
        			raw= usermanager.cmRegistWithExtra(initSid.registerSid, initSid.registerKey, account, password, refreshCode, verifyCode, LoginDataHelper.getInstance().getExtraInfo(), LoginDataHelper.getInstance().getCommonParams());
        		}
        		ret = (raw != null) ? raw.getRet() : -1;
        	 } catch (CmLoginSdkException e) {
        		 e.printStackTrace();
                 ret = -1;
                 LogHelper.d(LOG_TAG, "Register Result : " + ret + ", Raw : " + raw + ", Account : " + getAccountKey(info));
                 // An SDK exception with a non-zero code keeps that code; a code of 0 leaves -1,
                 // so a failure is never reported as 0. The log just above therefore always shows
                 // -1.
                 if (e.getExceptionRet() != 0) {
                 	ret = e.getExceptionRet();
                 }
                 // Cached session ids are dropped after any SDK failure, so a later attempt does
                 // not reuse them.
                 LoginDataHelper.getInstance().clearInitSid();
                 logLoginError(info, e);
           }
           LogHelper.d(LOG_TAG, "Register Result : " + ret + ", Raw : " + raw + ", Account : " + getAccountKey(info));
        	// Activation state is saved for every outcome, before handleLoginResult, which
        	// receives 109, the register login type.
        	saveEmailActiveState(raw,ret,account,password);
        	handleLoginResult(raw, 109, ret, info, account);
        	return;
        } else {
        	CmRawObject raw = null;
        	try {
        		if(initSid != null) {
        			UserManagerImpl usermanager = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext());
        			raw= usermanager.cmLoginWithExtra(initSid.loginSid, initSid.loginKey, account, password, refreshCode, LoginDataHelper.getInstance().getExtraInfo(), LoginDataHelper.getInstance().getCommonParams());
        		}
        		ret = (raw != null) ? raw.getRet() : -1;
        	 } catch (CmLoginSdkException e) {
        		 e.printStackTrace();
                 ret = -1;
                 LogHelper.d(LOG_TAG, "Login Result : " + ret + " " + getClass().getSimpleName() + ", Account : " + getAccountKey(info));
                 if (e.getExceptionRet() != 0) {
                 	ret = e.getExceptionRet();
                 }
                 LoginDataHelper.getInstance().clearInitSid();
                 logLoginError(info, e);
           }
           LogHelper.d(LOG_TAG, "Login Result : " + ret + ", Raw : " + raw + ", Account : " + getAccountKey(info));
        	saveEmailActiveState(raw,ret,account,password);
        	handleLoginResult(raw, 108, ret, info, account);
        
        	return;
        }
        
    }
    
    /**
     * Only codes 1 and 4051 change stored state; any other code, failures included, leaves the
     * previous activation keys as they were. Code 1 marks the address active with status 1, and
     * 4051 marks it pending with status 0.
     */
    private static void saveEmailActiveState(CmRawObject raw, int loginResult, String email, String password) {
        if (loginResult == 1) {
            // The password is kept only for a pending activation (status 0), which the splash
            // reads back to sign in after it; an active account's is not stored.
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("email_active_address", email);
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("email_active_password", "");
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveInt("email_active_status", 1);
        } else if (loginResult == 4051) {
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("email_active_address", email);
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("email_active_password", password);
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveInt("email_active_status", 0);

            // raw is null when 4051 came from an SDK exception, so in that case only the address,
            // password and status are saved and no login info is written.
            if (raw != null) {
                CmProxyLogin proxyLogin = raw.getData().cast(CmProxyLogin.class);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sid", proxyLogin.getSid());
                    // The token field is the fixed string email_verify; only the sid comes from
                    // the response, and after a JSONException the partly filled object is still
                    // saved.
                    jsonObject.put("sso_token", "email_verify");
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                LoginDataHelper.getInstance().saveLoginInfo(jsonObject.toString());
            }
        }
    }
    
    /**
     * Runs on the shared sExecutor, so callback fires on that worker thread, not the caller's;
     * callback must be non-null because every path calls it. type is passed through to cmSendMail,
     * while the send type is always 0.
     */
    public static void sendEmailAsync(final String address, final int type, final AsyncActionCallback callback) {

        final int sendType = 0;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String username;
                int ret = -1;

                if (RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit()) {
                    LoginDataHelper.getInstance().init();
                }

                LoginDataHelper.LoginInitSid initSid = LoginDataHelper.getInstance().getInitSid();
                LoginDataHelper.LoginInfo info = LoginDataHelper.getInstance().getLoginInfo();

                // The username comes from saved login info and is null when none exists; the
                // request is still sent.
                username = (info != null) ? info.username : null;

                // An empty address or missing session ids ends with result 2 and no SDK call.
                if (TextUtils.isEmpty(address) || initSid == null) {
                    callback.onResult(2, null);
                    return;
                }

                CmRawObject raw = null;
                try {
                    raw = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).cmSendMail(initSid.loginSid, initSid.loginKey, username, type, sendType, address, LoginDataHelper.getInstance().getExtraInfo(), LoginDataHelper.getInstance().getCommonParams());
                    ret = raw != null ? raw.getRet() : -1;
                } catch (CmLoginSdkException e) {
                    e.printStackTrace();
                    // Unlike doLogin, the exception code is used even when it is 0, and raw stays
                    // null.
                    ret = e.getExceptionRet();

                    LogHelper.d(LOG_TAG, "Reset Password Result : " + ret + " " + getClass().getSimpleName() + ", Account : " + address + ", Type : " + type);
                    LoginDataHelper.getInstance().clearInitSid();
                }
                LogHelper.d(LOG_TAG, "Reset Password Result : " + ret + " " + getClass().getSimpleName() + ", Account : " + address + ", Type : " + type);

                // Results collapse to three codes: 1 and 12009 pass raw through, and anything else
                // becomes 2 with null. An exception carrying 12009 therefore yields
                // onResult(12009, null).
                if (ret == 1) {
                    callback.onResult(1, raw);
                } else if (ret == 12009) {
                    callback.onResult(12009, raw);
                } else {
                    callback.onResult(2, null);
                }
            }
        });

    }
    
    /**
     * Clears the stored address and password and sets status 1, the same status a successful login
     * writes, so no pending activation remains.
     */
    public static void onLogoutComplete() {
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("email_active_address", "");
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("email_active_password", "");
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveInt("email_active_status", 1);
    }
}
