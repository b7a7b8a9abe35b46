/*
 * Stand-in for Facebook's SoLoader (com.facebook.soloader.SoLoader), which Fresco initialises to
 * load its native libraries: the host holds none of them, so there is nothing to set up; images
 * are never decoded natively here.
 */
package com.facebook.soloader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
