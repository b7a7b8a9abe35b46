package com.cmcm.user.snsUtils;

import android.content.Intent;
import android.text.TextUtils;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.config.ConfigManager;
import com.twitter.sdk.android.core.TwitterSession;

import twitter4j.Twitter;

public class TwitterSendUtils {
    public Twitter twitter;
    static TwitterSendUtils instance;

    /**
     * Lazily creates the single shared instance under the class lock, so concurrent first calls
     * still get one object.
     */
    public static final TwitterSendUtils getInstance() {
        TwitterSendUtils twitterSendUtils;
        synchronized (TwitterSendUtils.class) {
            if (instance == null) {
                instance = new TwitterSendUtils();
                twitterSendUtils = instance;
            } else {
                twitterSendUtils = instance;
            }
        }
        return twitterSendUtils;
    }

    /**
     * Stores nothing unless both the session and its auth token exist, which leaves an earlier
     * stored login untouched.
     */
    public static void saveSession(TwitterSession twitterSession) {
        if (twitterSession != null && twitterSession.authToken != null) {
            ConfigManager.getInstance();
            ConfigManager.putString("cfg_twitter_user_token", twitterSession.authToken.token);
            ConfigManager.getInstance();
            ConfigManager.putString("cfg_twitter_user_secret", twitterSession.authToken.secret);
        }
    }

    public static boolean isLoggedIn() {
        String string = ConfigManager.getInstance().getString("cfg_twitter_user_token", null);
        String string2 = ConfigManager.getInstance().getString("cfg_twitter_user_secret", null);
        // Logged in only when both token and secret are non-empty; one without the other counts as
        // logged out.
        return (TextUtils.isEmpty(string) || TextUtils.isEmpty(string2)) ? false : true;
    }

    // Broadcasts the share result on the main thread; an empty message is reported as "-1".
    static void access$5100(TwitterSendUtils utils, final String s) {
        // Posted to the main thread so the broadcast goes out from the UI thread whatever thread
        // ran the upload.
        MainThreadHandler.post(new Runnable() {
            @Override
            public final void run() {
                String message;
                if (TextUtils.isEmpty(s)) {
                    message = "-1";
                } else {
                    message = s;
                }
                Intent intent = new Intent();
                intent.setAction("com.cmcm.live.me.twitter.share");
                // The result flag is true even on failure; receivers tell success from failure by
                // the message, where "-1" means success.
                intent.putExtra("result", true);
                intent.putExtra("message", message);
                BloodEyeApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            }
        });
    }
}
