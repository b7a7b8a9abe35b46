/*
 * Wraps the Facebook SDK login flow. startLogin logs out any earlier Facebook session and asks for
 * the public_profile permission. The SDK's answer comes back through handleActivityResult into
 * callbackManager, which hands it to whichever FacebookCallback was registered with LoginManager.
 * profileCallback then fetches id and name with a Graph "me" request, stores them in the static
 * AbstractLoginRunner.sSnsAccount and reports a copy of the current account through callback.
 * callbackManager and callback are public fields that the owner must set before a result arrives.
 * resultState is shared, under the callback's lock, with a delayed task that reports failure.
 */
package com.cmcm.user.login.presenter.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralviria.recordlib.service.util.LogHelper;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 第三方SDK封装类，可用于检测， 登录，登出，等等第三方功能的抽象封装
 */
public class FacebookLogin {

    private final static String TAG = "FacebookLogin";

    /**
     * resultState starts at 0 and becomes 1 once the Graph request returns a profile; the checks
     * in onCompleted and in the delayed task compare these fields with 1 and 2.
     */
    int resultState = 0;
    int pendingState = 0;

    /**
     * Both must be set before startLogin. Every outcome leaves through callback as state 1 for
     * success or 2 or 5 for failure, with a coded message or the result as payload.
     */
    public CallbackManager callbackManager = null;
    public AsyncActionCallback callback = null;

    /**
     * Reports success as state 1 with no payload, cancel as 5 and error as 2, each failure also
     * going to reportBug with a coded message.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The SDK's current token is replaced only when the result carries one, so a null
            // token leaves any earlier token in place.
            if (loginResult.getAccessToken() != null) {
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
            }
            callback.onResult(1, null);
        }

        @Override
        public void onCancel() {
            callback.onResult(5, "00001 1 onCancel");
            ApplicationDelegate.reportBug(500, 2, "00001 1 onCancel");
        }

        @Override
        public void onError(FacebookException e) {
            // e may be null, and then the message is just the code followed by a space.
            String msg = "00001 2 " + (e != null ? e.toString() : "");
            callback.onResult(2, msg);
            ApplicationDelegate.reportBug(500, 2, msg);
        }
    };

    /**
     * Success here is not reported straight away: it waits for the Graph profile, so callback sees
     * state 1 only together with an AccountInfo.
     */
    public FacebookCallback<LoginResult> profileCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            if (loginResult.getAccessToken() != null) {
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
            }
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            if (object != null) {
                                // extraInfo on this copy holds the Facebook access token, the
                                // field FacebookLoginRunner.doLogin later reads as openId.
                                AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount().copy();
                                AccessToken accessToken = loginResult.getAccessToken();
                                if (accessToken != null) {
                                    accountInfo.extraInfo = accessToken.getToken();
                                }

                                // optString returns an empty string instead of throwing when a key
                                // is missing, so a partial profile still yields an SnsAccountBO.
                                String name = object.optString("name");
                                String UID = object.optString("id");

                                SnsAccountBO sns = new SnsAccountBO();
                                sns.snsName = SocialConst.SnsName.Facebook.displayName;
                                sns.uid = UID;
                                sns.userName = name;
                                sns.snsAccessToken = (accessToken != null ? accessToken.getToken() : "");
                                // Static, so the last fetched Facebook profile stays visible to
                                // other login code after this FacebookLogin is dropped.
                                AbstractLoginRunner.sSnsAccount = sns;

                                if (callback != null) {
                                    // The write happens under the callback's lock, the same lock
                                    // the delayed task takes before it reads the states.
                                    synchronized (callback) {
                                        resultState = 1;
                                    }

                                    // With resultState now 1, this reports failure only if
                                    // pendingState is 2; with pendingState at its initial 0, the
                                    // success branch below runs and profile tracking stops.
                                    if (resultState == 2 || pendingState == 2) {
                                        callback.onResult(2, "00001 5");
                                        ApplicationDelegate.reportBug(500, 2, "00001 5");
                                    } else if (resultState == 1) {
                                        callback.onResult(1, accountInfo);
                                        stopProfileTracking();
                                    } else if (resultState == 0 || pendingState == 0) {
                                        // 5秒后仍未成功则按失败处理
                                        BackgroundThread.getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    synchronized (callback) {
                                                        if (resultState != 1 && pendingState != 1) {
                                                            callback.onResult(2, "00001 6");
                                                            ApplicationDelegate.reportBug(500, 2, "00001 6");
                                                        }
                                                    }
                                                }
                                            }
                                        }, 5000);
                                    }
                                }
                            } else {
                                // This failure passes a FacebookException object rather than a
                                // message string, so callback must accept either type as its
                                // payload.
                                callback.onResult(2, new FacebookException("GraphRequest return null"));
                                ApplicationDelegate.reportBug(500, 2, "GraphRequest return null");
                                stopProfileTracking();
                            }
                        }
                    });
            // fields restricts the response to id and name, the only two keys read in onCompleted;
            // the parameters must be set before executeAsync starts the request.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            // In this flow a cancel is reported as failure state 2, not the 5 used by
            // loginCallback, and profile tracking stops as it does on the error path.
            callback.onResult(2, "00001 3 onCancel");
            ApplicationDelegate.reportBug(500, 2, "00001 3 onCancel");
            stopProfileTracking();
        }

        @Override
        public void onError(FacebookException e) {
            String msg = "00001 4 " + (e != null ? e.toString() : "");
            callback.onResult(2, msg);
            ApplicationDelegate.reportBug(500, 2, msg);
            stopProfileTracking();
        }
    };

    /**
     * The change handler is empty; stopProfileTracking stops this tracker once a result has been
     * reported.
     */
    private ProfileTracker profileTracker = new ProfileTracker() {
        @Override
        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        }
    };

    public void stopProfileTracking() {
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }


    /**
     * 执行第三方登录
     */
    public static void startLogin(Activity act) {
        FacebookSdk.sdkInitialize(act.getApplicationContext());

        // A failing logout is logged and reported, but it does not stop the new login from
        // starting.
        try {
            LoginManager.getInstance().logOut();   // 先登出之前的Facebook账号
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationDelegate.reportBug(500, 2, "logout : " + e.getMessage());
        }

        FacebookSdk.sdkInitialize(act.getApplicationContext());
        // Only public_profile is requested, which is enough for the id and name fields fetched
        // later. The outcome arrives later, through handleActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile"));
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager must already be set; it routes the activity result to the callback
        // registered with LoginManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断当前是否已经登录第三方
     */
    public static boolean isLoggedIn() {

        // The user counts as logged in only with a current token that has not expired; a Throwable
        // from the token lookup is caught and leaves the result false.
        boolean isLoggedIn = false;
        AccessToken accessToken = null;
        try {
            accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                isLoggedIn = true;
            }
            LogHelper.d(TAG, "isLoggedIn=" + isLoggedIn + "，expire=" + (accessToken != null ? accessToken.getExpires().toString() : ""));
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return isLoggedIn;
    }


    /**
     * Always reports Facebook as available, without checking the device or the SDK.
     */
    public static boolean isAvailable() {
        return true;
    }
}
