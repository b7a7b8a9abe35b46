// Stand-in for the LINE SDK (com.linecorp.linesdk): the API client: the current access token (b) and the profile (c).
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

public interface LineApiClient {

    LineApiResponse<LineAccessToken> b();

    LineApiResponse<LineProfile> c();
}
