/*
 * Listens for the Twitter share broadcast and passes its success flag and message to an optional
 * ShareCallback.
 */
package com.cmcm.shortvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TwitterResultReceiver extends BroadcastReceiver {
    public ShareCallback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!"com.cmcm.live.me.twitter.share".equals(intent.getAction())) {
            return;
        }
        if (callback != null) {
            String message = intent.getStringExtra("message");
            // If the result extra is missing, it is treated as a failure.
            boolean result = intent.getBooleanExtra("result", false);
            callback.onShareResult(result, message);
        }
    }

    public interface ShareCallback {
        void onShareResult(boolean success, String message);
    }
}
