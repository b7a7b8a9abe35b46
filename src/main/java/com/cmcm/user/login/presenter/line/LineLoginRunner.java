/*
 * Signs a user in through LINE. recordStartTime opens the LINE login screen with request code 16
 * and stores the callback. onActivityResult checks that code; on success it builds an API client
 * and runs GetProfileTask off the UI thread. The task copies the token and profile into the
 * current account and passes it to startAppLogin. doLogin separately sends an account's extraInfo
 * and refreshCode to the login SDK and hands the outcome to handleLoginResult. recordStartTime
 * must run first, because mCallback, which onActivityResult and the task use, is only set there.
 */
package com.cmcm.user.login.presenter.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.alterel.sdk.cmloginsdkjar.sdk.usermanager.UserManagerImpl;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.a.a.d;
import com.linecorp.linesdk.a.a_2;
import com.linecorp.linesdk.a.c;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.api.a.a;
import com.linecorp.linesdk.api.a.b;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.live.royal.R;

import java.lang.reflect.Proxy;

/**
 * @描述: LINE登录接口器
 */

public class LineLoginRunner extends AbstractLoginRunner {

    private static String TAG = "LineloginRunner";

    /**
     * Replaced with a new builder on every successful login result, so only the latest result's
     * settings are kept.
     */
    LineApiClientBuilder apiClientBuilder = null;
    private Activity activity;

    public LineLoginRunner() {
        // Type 110 is the same code passed to handleLoginResult in doLogin.
        mLoginType = new ILoginRunner.LOGIN_TYPE(110);
    }

    /**
     * 触发第三方的登录动作
     *
     * @param activity 上下文Context
     * @param callback 回调
     */
    @Override
    public final void recordStartTime(Activity activity, AccountInfo apiLoginReq, AsyncActionCallback callback, boolean isHasActivity) {
        super.recordStartTime(activity, apiLoginReq, callback, isHasActivity);

        Intent loginIntent = LineLoginApi.a(activity, "YOUR_LINE_CHANNEL_ID");

        // The login intent is only started for a BaseActivity that is not finishing; otherwise no
        // LINE screen opens, but the callback is still stored below.
        if (activity instanceof BaseActivity) {
            if (!((BaseActivity) activity).isFinishing()) {
                ((BaseActivity) activity).startActivityForResult(loginIntent, 16);
            }
        }

        mCallback = callback;
        this.activity = activity;
    }


    /**
     * 根据apiLoginReq独立的向server 的API登录，登录不必处于UI线程中进行。
     *
     * @param apiLoginReq 登录认证信息。
     */
    @Override
    public final void doLogin(AccountInfo apiLoginReq) {
        String id = apiLoginReq.extraInfo;
        String token = apiLoginReq.refreshCode;
        // Stays -1 when there is no init sid, because rawObject is then null and no server call is
        // made.
        int result = -1;
        CmRawObject rawObject = null;
        try {
            LoginDataHelper.LoginInitSid initSid = LoginDataHelper.getInstance().getInitSid();
            if (initSid != null) {
                UserManagerImpl instance = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext());
                rawObject = instance.LineLoginWithExtra(initSid.loginSid, initSid.loginKey, id, token, LoginDataHelper.getInstance().getExtraInfo(), LoginDataHelper.getInstance().getCommonParams());
            }
            result = rawObject != null ? rawObject.getRet() : -1;
        } catch (CmLoginSdkException e) {
            // Drops the cached sid after an SDK error, then uses the exception's own return code
            // as the result.
            LoginDataHelper.getInstance().clearInitSid();
            e.printStackTrace();
            result = e.getExceptionRet();
            logLoginError(apiLoginReq, e);
        }

        // Reached on every path, including the exception path, so the caller always gets a result,
        // even -1.
        handleLoginResult(rawObject, 110, result, apiLoginReq, "");

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any code other than 16, the one used in recordStartTime, are reported and
        // ignored, so mCallback is never called for them.
        if (requestCode != 16) {
            ApplicationDelegate.reportBug(500, 6, "requestCode : ".concat(String.valueOf(requestCode)));
            return;
        }
        LineLoginResult result = LineLoginApi.a(data);
        switch (result.b) {
            case SUCCESS:
                apiClientBuilder = new LineApiClientBuilder(BloodEyeApplication.getInstance().getApplicationContext(), "YOUR_LINE_CHANNEL_ID");
                LineApiClientBuilder builder = this.apiClientBuilder;
                if (!builder.e) {
                    c.a(builder.a);
                }
                LineApiClient client = new b(builder.b, new com.linecorp.linesdk.a.a.b(builder.a, builder.c), new d(builder.a, builder.c), new a_2(builder.a, builder.b));
                // When builder.d is false, the client is wrapped in a dynamic Proxy that
                // implements only LineApiClient; otherwise it is used directly.
                this.apiClient = !builder.d ? (LineApiClient) Proxy.newProxyInstance(client.getClass().getClassLoader(), new Class[]{LineApiClient.class}, new a.a_2(client, (byte) 0)) : client;

                // The profile request goes on the AsyncTask background thread, so onActivityResult
                // returns without waiting for the network.
                new GetProfileTask().execute();
                break;
            // A cancel and every other non-success status both report code 2 with the log_failed
            // text, plus a bug report.
            case CANCEL:
                mCallback.onResult(2, BloodEyeApplication.getInstance().getResources().getString(R.string.log_failed));
                ApplicationDelegate.reportBug(500, 6, "result : " + result.toString());
                break;
            default:
                mCallback.onResult(2, BloodEyeApplication.getInstance().getResources().getString(R.string.log_failed));
                ApplicationDelegate.reportBug(500, 6, "result : " + result.toString());
                break;
        }
    }

    /**
     * Set in onActivityResult before GetProfileTask starts; the task reads it from its background
     * thread.
     */
    private LineApiClient apiClient = null;

    public class GetProfileTask extends AsyncTask {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            AccountInfo info = AccountManager.getInstance().getCurrentAccount();
            LineApiResponse<LineProfile> response = apiClient.c();
            // With no LineProfile in the response, failure is reported with code 2 from the
            // background thread and startAppLogin is not called.
            if (response.b() == null) {
                mCallback.onResult(2, BloodEyeApplication.getInstance().getResources().getString(R.string.log_failed));
                return response;
            }
            // The same token string fills both extraInfo and hintText of the current account.
            info.extraInfo = ((LineAccessToken) apiClient.b().b()).a;
            info.hintText = info.extraInfo;

            // A failed request has already reported failure above, so profile is not null here.
            LineProfile profile = response.b();
            Uri photo = profile.c;
            // A photo path such as /abc becomes the fixed profile host followed by /abc; with no
            // photo the face is an empty string, never null.
            info.face = photo == null ? "" : "https://profile.line-scdn.net" + photo.getEncodedPath();
            info.userId = profile.a;
            info.nickname = profile.b;

            // Runs on the background thread, after every account field above has been set.
            startAppLogin(info);
            return response;
        }


        @Override
        protected void onPostExecute(Object result) {

        }
    }


}
