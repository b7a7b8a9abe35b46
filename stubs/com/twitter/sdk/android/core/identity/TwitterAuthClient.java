// Stand-in for Twitter Kit (com.twitter.sdk.android.core): signs the user in. There is no Twitter app or server here: sign-in fails as cancelled, unless a test set a session.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final int REQUEST_CODE = 140;

    private static TwitterSession sSessionForTest;

    private Callback<TwitterSession> pending;

    /** For tests only: the session the next sign-in gives. */
    public static void setSessionForTest(TwitterSession session) {
        sSessionForTest = session;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        if (activity.isFinishing()) {
            return;
        }
        pending = callback;
        onActivityResult(REQUEST_CODE, sSessionForTest != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        TwitterSession session = sSessionForTest;
        sSessionForTest = null;
        if (resultCode == Activity.RESULT_OK && session != null) {
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
