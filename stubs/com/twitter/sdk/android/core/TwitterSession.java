// Stand-in for Twitter Kit (com.twitter.sdk.android.core): a signed-in user: token (authToken, also a), user id (b), user name (c).
package com.twitter.sdk.android.core;

public class TwitterSession {

    public final TwitterAuthToken authToken;
    public final TwitterAuthToken a;
    public final long b;
    public final String c;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.authToken = authToken;
        this.a = authToken;
        this.b = userId;
        this.c = userName;
    }
}
