// Stand-in for Twitter Kit (com.twitter.sdk.android.core): what went wrong in a call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
