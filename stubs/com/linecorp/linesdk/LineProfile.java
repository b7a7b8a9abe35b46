// Stand-in for the LINE SDK (com.linecorp.linesdk): a user's profile: id (a), display name (b), picture (c).
package com.linecorp.linesdk;

import android.net.Uri;

public class LineProfile {

    public final String a;
    public final String b;
    public final Uri c;

    public LineProfile(String userId, String displayName, Uri pictureUrl) {
        this.a = userId;
        this.b = displayName;
        this.c = pictureUrl;
    }
}
