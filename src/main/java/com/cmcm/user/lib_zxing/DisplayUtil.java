package com.cmcm.user.lib_zxing;

import android.content.Context;

/**
 * The screen metrics the scanner lays its views out with; ZXingLibrary.applyDisplayMetrics fills
 * them.
 */
public class DisplayUtil {
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float density;
    public static int densityDpi;
    public static int screenWidthDp;
    public static int screenHeightDp;

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
