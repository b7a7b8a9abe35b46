// Stand-in for the LINE SDK (com.linecorp.linesdk): the client of the auth server, which can't be reached from here.
package com.linecorp.linesdk.a.a;

import android.content.Context;
import android.net.Uri;

public class b {

    final Uri apiBaseUri;

    public b(Context context, Uri apiBaseUri) {
        this.apiBaseUri = apiBaseUri;
    }
}
