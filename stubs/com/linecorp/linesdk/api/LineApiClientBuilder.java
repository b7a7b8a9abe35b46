// Stand-in for the LINE SDK (com.linecorp.linesdk): the settings of an API client: context (a), channel (b), API server (c), whether calls go direct (d), whether the token cache is left unencrypted (e).
package com.linecorp.linesdk.api;

import android.content.Context;
import android.net.Uri;

public class LineApiClientBuilder {

    public final Context a;
    public final String b;
    public Uri c = Uri.parse("https://api.line.me/");
    public boolean d;
    public boolean e;

    public LineApiClientBuilder(Context context, String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty");
        }
        this.a = context.getApplicationContext();
        this.b = channelId;
    }
}
