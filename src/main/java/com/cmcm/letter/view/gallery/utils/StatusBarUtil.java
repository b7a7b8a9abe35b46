package com.cmcm.letter.view.gallery.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers for the full-screen gallery: a transparent bar drawn over the content, and
 * a black bar whose alpha follows the drag of a picture.
 */
public class StatusBarUtil {

    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** alpha from 0 (transparent) to 255 (opaque black). */
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
    }
}
