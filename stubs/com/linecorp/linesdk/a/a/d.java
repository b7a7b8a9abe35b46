// Stand-in for the LINE SDK (com.linecorp.linesdk): the client of the profile server, which can't be reached from here.
package com.linecorp.linesdk.a.a;

import android.content.Context;
import android.net.Uri;

public class d {

    final Uri apiBaseUri;

    public d(Context context, Uri apiBaseUri) {
        this.apiBaseUri = apiBaseUri;
    }
}
