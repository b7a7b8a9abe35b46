/*
 * Runs Twitter sign-in as login type 103. recordStartTime initialises the Twitter SDK and
 * immediately starts authorization on the given activity. The SDK's result arrives through
 * onActivityResult, which forwards request code 0x8c to the shared TwitterAuthClient, and that
 * client in turn invokes loginCallback. On success the session is saved, credentials are verified
 * asynchronously, and an AccountInfo is filled in and passed to startAppLogin. Each Twitter-side
 * failure calls mCallback.onResult(2, "00001") and reports a bug. doLogin sends the account's
 * extraInfo and refreshCode to the login SDK and hands the outcome to handleLoginResult.
 */
package com.cmcm.user.login.presenter.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.alterel.sdk.cmloginsdkjar.sdk.usermanager.UserManagerImpl;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.cmcm.user.snsUtils.TwitterSendUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.internal.CommonUtils;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class TwitterLoginRunner extends AbstractLoginRunner {
    private static final String TAG = TwitterLoginRunner.class.getName();
    /**
     * Volatile so the double-checked creation in onLogoutComplete publishes a fully built client.
     * init resets it to null so the next use builds a new one.
     */
    private volatile TwitterAuthClient authClient;
    private Callback<TwitterSession> sessionCallback;
    /**
     * Held weakly so this runner does not keep the activity alive. get() can return null once the
     * activity is collected.
     */
    private WeakReference<Activity> activityRef;

    public TwitterLoginRunner()
    {
        // The same 103 is passed to handleLoginResult in doLogin.
        this.mLoginType = new ILoginRunner.LOGIN_TYPE(103);
    }

    private Callback<TwitterSession> loginCallback = new Callback<TwitterSession>() {
        @Override
        public final void success(Result<TwitterSession> result) {
            final TwitterSession session = result.data;
            Call<User> call;
            // The session is saved before verification, so it stays stored even if the later
            // verification call fails.
            new TwitterSendUtils().saveSession(session);

            AccountService accountService = TwitterCore.getInstance().getApiClient(session).getAccountService();
            try {
                // Building the call can throw. That case is reported as a failure and stops the
                // flow before any request is queued.
                call = accountService.verifyCredentials(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
            } catch (Exception e){
                e.printStackTrace();
                mCallback.onResult(2, "00001");

                ApplicationDelegate.reportBug(500, 4, "00001 " + e.getMessage());

                return;
            }

            call.enqueue(new retrofit2.Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // Only the fields assigned below change. Everything else keeps what copy() of
                    // the current account carries.
                    AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount().copy();
                    User user = response.body();
                    if (user == null) {
                        mCallback.onResult(2, "00001");
                        ApplicationDelegate.reportBug(500, 4, "00001 user null");
                        return;
                    }

                    String uid = String.valueOf(session.b);
                    String session_display_easy_name = session.c;
                    accountInfo.userId = uid;
                    accountInfo.nickname = session_display_easy_name;
                    accountInfo.loginType = getLoginType();
                    accountInfo.email = user.a;
                    // The string has the shape oauth_token=T&oauth_token_secret=S&user_id=42, and
                    // doLogin later sends it as extraInfo.
                    accountInfo.extraInfo = "oauth_token=" + ((TwitterAuthToken) session.a).token + "&oauth_token_secret=" +
                            ((TwitterAuthToken) session.a).secret + "&user_id=" + uid;

                    SnsAccountBO twitterAccountBO = new SnsAccountBO();
                    twitterAccountBO.snsName = SocialConst.SnsName.Twitter.displayName;
                    twitterAccountBO.snsUid = uid;
                    twitterAccountBO.userName = session.c;
                    twitterAccountBO.snsLink = "https://twitter.com/" + session.c;
                    twitterAccountBO.snsAccessToken = ((TwitterAuthToken) session.a).token;
                    // sSnsAccount is set before startAppLogin on both branches below.
                    sSnsAccount = twitterAccountBO;
                    // Values without "_normal." are used unchanged as the face.
                    if (!user.b.contains("_normal.")) {
                        accountInfo.face = user.b;
                        startAppLogin(accountInfo);
                        return;
                    }
                    // replace rewrites every "normal" occurrence, so ".../abc_normal.jpg" becomes
                    // ".../abc_200x200.jpg".
                    String face = user.b.replace("normal", "200x200");
                    accountInfo.face = face;
                    startAppLogin(accountInfo);
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    mCallback.onResult(2, "00001");
                    ApplicationDelegate.reportBug(500, 4, "00001 " +
                            "onFailure : " + (t != null ? t.getMessage() : ""));
                }
            });

        }

        @Override
        public final void failure(TwitterException exception) {
            mCallback.onResult(2, "00001");
            ApplicationDelegate.reportBug(500, 4, "00001 failure : " +
                    (exception != null ? exception.getMessage() : ""));
        }
    };

    @Override
    public final void recordStartTime(Activity activity, final AccountInfo accountInfo, final AsyncActionCallback callback, boolean needConfig) {
        super.recordStartTime(activity, accountInfo, callback, needConfig);
        // mCallback must be set before authorization starts, because every failure path in
        // loginCallback reports through it.
        mCallback = callback;
        Commons.initTwitter(BloodEyeApplication.getInstance());
        activityRef = new WeakReference(activity);
        authClient = onLogoutComplete();
        try {
            TwitterCore.getInstance();
        } catch (IllegalStateException e) {

        }
        Callback<TwitterSession> callback1 = this.loginCallback;
        // The flow cannot run without a session callback, so a null one throws here before
        // authorization is attempted.
        if (callback1 == null) throw new IllegalArgumentException("Callback cannot be null");
        this.sessionCallback = callback1;
        new LoginClickListener();
        LoginClickListener.checkCallback(sessionCallback);
        LoginClickListener.checkActivity(activityRef.get());
        // Authorization starts with whatever activityRef.get() returns at this moment, which is
        // the activity just passed in.
        onLogoutComplete().authorize(activityRef.get(), this.sessionCallback); // Start authorization right away
    }


    @Override
    public final void init(Context context) {
        this.authClient = null;
        super.init(context);
    }

    /**
     * Clicking repeats the same authorize call as recordStartTime, using the stored callback and
     * activity.
     */
    class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            checkCallback(sessionCallback);
            checkActivity(activityRef.get());
            onLogoutComplete().authorize(activityRef.get(), sessionCallback);
        }

        public static void checkCallback(Callback callback) {
            if (callback == null) {
                CommonUtils.a("Callback must not be null, did you call setCallback?");
            }
        }

        static void checkActivity(Activity activity) {
            if (activity != null) {
                activity.isFinishing();
            }
        }
    }

    @Override
    public final void doLogin(AccountInfo accountInfo) {
        CmRawObject ret = null;
        // Stays -1, and ret stays null, when no init sid is cached or the SDK returns null.
        // handleLoginResult receives those values.
        int result = -1;
        String extraInfo = accountInfo.extraInfo;
        String refreshCode = accountInfo.refreshCode;
        try {
            LoginDataHelper.LoginInitSid initCache = LoginDataHelper.getInstance().getInitSid();
            if(initCache!=null) {
                ret = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).twitterLoginWithExtra(initCache.loginSid, initCache.loginKey, extraInfo, refreshCode, LoginDataHelper.getInstance().getExtraInfo(), LoginDataHelper.getInstance().getCommonParams());
            }
            if(ret != null){
                result = ret.getRet();
            }
        }catch (CmLoginSdkException e){
            e.printStackTrace();

            // On an SDK exception the cached init sid is cleared so a later attempt does not reuse
            // it, and the exception's own return code replaces result.
            LoginDataHelper.getInstance().clearInitSid();
            result = e.getExceptionRet();
            logLoginError(accountInfo, e);
        }
        handleLoginResult(ret, 103, result, accountInfo,"");
    }

    /**
     * Lazily creates one TwitterAuthClient with double-checked locking on
     * TwitterLoginButton.class. The same client is returned until init clears authClient.
     */
    final TwitterAuthClient onLogoutComplete() {
        if (authClient == null) {
            synchronized (TwitterLoginButton.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLogoutComplete();
        // Only request code 0x8c is forwarded to the client. The call above still makes sure a
        // client exists for any code.
        if (requestCode == 0x8c) {
            onLogoutComplete().onActivityResult(requestCode, resultCode, data);
        }
    }

}
