// Stand-in for the LINE SDK (com.linecorp.linesdk): an access token (a).
package com.linecorp.linesdk;

public class LineAccessToken {

    public final String a;

    public LineAccessToken(String accessToken) {
        this.a = accessToken;
    }
}
