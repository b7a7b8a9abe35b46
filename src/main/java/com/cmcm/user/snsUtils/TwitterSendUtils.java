/*
 * Tracks Twitter login state and posts statuses. A session's token and secret are stored in
 * ConfigManager, and isLoggedIn reads them back. A StatusPostRunnable sends a status, with an
 * optional image, through the twitter4j client held by this object. On success or on a
 * TwitterException it broadcasts the outcome on the main thread, so listeners receive it as a
 * "message" extra.
 */
package com.cmcm.user.snsUtils;

import android.content.Intent;
import android.text.TextUtils;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.config.ConfigManager;
import com.twitter.sdk.android.core.TwitterSession;

import twitter4j.Twitter;
import android.graphics.Bitmap;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

public class TwitterSendUtils {
    /**
     * It must be assigned before any StatusPostRunnable that uses this object runs, because run
     * calls updateStatus on it directly.
     */
    public Twitter twitter;
    static TwitterSendUtils instance;

    /**
     * The check and the creation both happen under the class lock, so concurrent first calls end
     * up sharing one instance.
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

    public static void saveSession(TwitterSession twitterSession) {
        // A null session, or one without an auth token, is ignored, and any values stored earlier
        // stay in place.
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
        // This is true only when both strings are non-empty; for example, a saved token with no
        // saved secret counts as logged out.
        return (TextUtils.isEmpty(string) || TextUtils.isEmpty(string2)) ? false : true;
    }

    // Broadcasts the share result on the main thread; an empty message is reported as "-1".
    static void broadcastShareResult(TwitterSendUtils utils, final String s) {
        // A successful post passes "", so success arrives as message "-1". A failure carries the
        // exception message, or "-1" when that message is null or empty.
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
                intent.putExtra("result", true);
                intent.putExtra("message", message);
                BloodEyeApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            }
        });
    }


    // Posts a status update with an optional JPEG image and reports the result.
    public static final class StatusPostRunnable implements Runnable {
        /**
         * This is appended after a newline to form the status text.
         */
        final String extra;
        final Bitmap image;

        final TwitterSendUtils utils;
        final String text;

        public StatusPostRunnable(TwitterSendUtils twitterSendUtils, String str, String str2, Bitmap bitmap) {
            this.utils = twitterSendUtils;
            this.text = str;
            this.extra = str2;
            this.image = bitmap;
        }

        @Override
        public final void run() {
            try {
                // text and extra are always joined by a newline, and a null part appears as the
                // literal string "null" through Java string concatenation.
                StatusUpdate statusUpdate = new StatusUpdate(this.text + "\n" + this.extra);
                if (this.image != null) {
                    Bitmap bitmap = this.image;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The image is compressed in memory at JPEG quality 70 and attached under the
                    // media name "pic".
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                    statusUpdate.setMedia("pic", new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
                }
                this.utils.twitter.updateStatus(statusUpdate);
                TwitterSendUtils.broadcastShareResult(this.utils, "");
            } catch (TwitterException e) {
                new StringBuilder(" exception: ").append(e.getMessage());
                e.printStackTrace();
                TwitterSendUtils.broadcastShareResult(this.utils, e.getMessage());
            }
        }
    }
}
