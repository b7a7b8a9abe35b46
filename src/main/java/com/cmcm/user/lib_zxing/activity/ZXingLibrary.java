/*
 * Copies the current display metrics into DisplayUtil's static fields and derives the screen size
 * in dp through DisplayUtil.pxToDp; QRCodeActivity calls it before building its layout.
 */
package com.cmcm.user.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

import com.cmcm.user.lib_zxing.DisplayUtil;

/**
 * 二维码扫描库初始化类
 */
public class ZXingLibrary {
    /**
     * 这里赋值DisplayUtil
     */
    public static void applyDisplayMetrics(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        DisplayUtil.density = displayMetrics.density;
        DisplayUtil.densityDpi = displayMetrics.densityDpi;
        DisplayUtil.screenWidthPx = displayMetrics.widthPixels;
        DisplayUtil.screenHeightPx = displayMetrics.heightPixels;
        // The dp sizes are converted from the same pixel counts stored above.
        DisplayUtil.screenWidthDp = DisplayUtil.pxToDp(context, displayMetrics.widthPixels);
        DisplayUtil.screenHeightDp = DisplayUtil.pxToDp(context, displayMetrics.heightPixels);
    }
}
