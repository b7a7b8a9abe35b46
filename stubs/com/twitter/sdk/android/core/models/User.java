// Stand-in for Twitter Kit (com.twitter.sdk.android.core): a user of the API; a is the e-mail address, b the profile image URL.
package com.twitter.sdk.android.core.models;

public class User {

    public final String a;
    public final String b;

    public User(String email, String profileImageUrl) {
        this.a = email;
        this.b = profileImageUrl;
    }
}
