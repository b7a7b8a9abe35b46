/*
 * Caches the application's display metrics in a static field when the class initializes.
 */
package com.ixvatra.security.util;

import android.util.DisplayMetrics;

import com.cmcm.BloodEyeApplication;

public class DimenUtils {
    private static DisplayMetrics displayMetrics = BloodEyeApplication
            .getInstance().getResources().getDisplayMetrics();

}
