// Stand-in for Twitter Kit (com.twitter.sdk.android.core): reports a misuse of the kit.
package com.twitter.sdk.android.core.internal;

public class CommonUtils {

    public static void a(String message) {
        throw new IllegalStateException(message);
    }
}
