/*
 * Creates one TwitterAuthClient per instance on first use, with double-checked locking. The
 * volatile field lets a thread that skips the lock see a fully built client.
 */
package com.cmcm.user.snsUtils;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterLoginBase {
    volatile TwitterAuthClient authClient;

    public final TwitterAuthClient getAuthClient() {
        if (this.authClient == null) {
            synchronized (TwitterLoginButton.class) {
                if (this.authClient == null) {
                    this.authClient = new TwitterAuthClient();
                }
            }
        }
        return this.authClient;
    }
}
