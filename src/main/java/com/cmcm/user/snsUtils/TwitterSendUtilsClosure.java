package com.cmcm.user.snsUtils;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

// Posts a status update with an optional JPEG image and reports the result.
public final class TwitterSendUtilsClosure implements Runnable {
    final String extra;
    final Bitmap image;

    final TwitterSendUtils utils;
    final String text;

    public TwitterSendUtilsClosure(TwitterSendUtils twitterSendUtils, String str, String str2, Bitmap bitmap) {
        this.utils = twitterSendUtils;
        this.text = str;
        this.extra = str2;
        this.image = bitmap;
    }

    @Override
    public final void run() {
        try {
            // The text and extra are always joined by a newline, so a null extra posts the word
            // "null" on the second line.
            StatusUpdate statusUpdate = new StatusUpdate(this.text + "\n" + this.extra);
            if (this.image != null) {
                Bitmap bitmap = this.image;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG at quality 70 keeps the upload smaller; the whole image is buffered in
                // memory before sending.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                statusUpdate.setMedia("pic", new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            }
            this.utils.twitter.updateStatus(statusUpdate);
            // An empty message is sent on success, which the broadcast turns into "-1".
            TwitterSendUtils.access$5100(this.utils, "");
        } catch (TwitterException e) {
            new StringBuilder(" exception: ").append(e.getMessage());
            e.printStackTrace();
            // Only TwitterException is caught; any other runtime failure escapes run and no result
            // is broadcast.
            TwitterSendUtils.access$5100(this.utils, e.getMessage());
        }
    }
}
