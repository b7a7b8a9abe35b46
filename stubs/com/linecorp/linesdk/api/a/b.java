// Stand-in for the LINE SDK (com.linecorp.linesdk): the API client: the token comes from the cache; the profile needs the server, so it fails with a network error.
package com.linecorp.linesdk.api.a;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.a.a.d;
import com.linecorp.linesdk.a.a_2;
import com.linecorp.linesdk.api.LineApiClient;

public class b implements LineApiClient {

    private final String channelId;
    private final a_2 tokenCache;

    public b(String channelId, com.linecorp.linesdk.a.a.b authClient, d talkClient, a_2 tokenCache) {
        this.channelId = channelId;
        this.tokenCache = tokenCache;
    }

    @Override
    public LineApiResponse<LineAccessToken> b() {
        LineAccessToken token = tokenCache.get();
        return token == null ? new LineApiResponse<LineAccessToken>(LineApiResponseCode.INTERNAL_ERROR, null)
                : new LineApiResponse<>(LineApiResponseCode.SUCCESS, token);
    }

    @Override
    public LineApiResponse<LineProfile> c() {
        if (tokenCache.get() == null) {
            return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        return new LineApiResponse<>(LineApiResponseCode.NETWORK_ERROR, null);
    }
}
