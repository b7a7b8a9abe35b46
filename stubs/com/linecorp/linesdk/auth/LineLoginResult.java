// Stand-in for the LINE SDK (com.linecorp.linesdk): how the login ended (b), with the profile on success.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {

    public final LineApiResponseCode b;
    public final LineProfile profile;

    public LineLoginResult(LineApiResponseCode code, LineProfile profile) {
        this.b = code;
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "LineLoginResult{responseCode=" + b + "}";
    }
}
