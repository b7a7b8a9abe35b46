package com.cmcm.util;

import android.os.Build;

public class OSVersionUtils {
    /**
     * Strictly above O (API 26), so API 26 itself returns false.
     */
    public static boolean isApiAbove26(){
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
    }
}
