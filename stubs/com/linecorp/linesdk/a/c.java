// Stand-in for the LINE SDK (com.linecorp.linesdk): prepares the key that encrypts the token cache.
package com.linecorp.linesdk.a;

import android.content.Context;

public final class c {

    private static volatile boolean sReady;

    private c() {
    }

    public static void a(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        sReady = true;
    }
}
