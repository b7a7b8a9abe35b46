// Stand-in for the LINE SDK (com.linecorp.linesdk): the access token cache of a channel, in the app's preferences.
package com.linecorp.linesdk.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.linesdk.LineAccessToken;

public class a_2 {

    private final SharedPreferences prefs;

    public a_2(Context context, String channelId) {
        prefs = context.getSharedPreferences("com.linecorp.linesdk.accesstoken." + channelId, Context.MODE_PRIVATE);
    }

    public LineAccessToken get() {
        String token = prefs.getString("accessToken", null);
        return token == null ? null : new LineAccessToken(token);
    }
}
