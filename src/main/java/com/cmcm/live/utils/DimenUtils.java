/*
 * Converts between dp, sp and pixels using the Application's display metrics, and reads the screen
 * size, status-bar height and other bar heights. The metrics and WindowManager are taken in static
 * initializers, so the Application must be available through ApplicationDelegate before the class
 * is first used. Screen width and height are read once and cached, so later changes such as
 * rotation are not picked up. Some bar heights come through reflection into internal resources,
 * and any failure there yields 0. It also holds a downscale-and-blur helper for bitmaps.
 */
package com.cmcm.live.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cm.common.device.DeviceUtils;
import com.cm.common.runtime.ApplicationDelegate;

import java.lang.reflect.Field;

public class DimenUtils {
    private static DisplayMetrics displayMetrics = ApplicationDelegate.getApplication().getResources().getDisplayMetrics();
    private static WindowManager windowManager = (WindowManager) ApplicationDelegate.getApplication().getSystemService(Context.WINDOW_SERVICE);
    private static int screenWidthCache = -1;
    private static int screenHeightCache = -1;

    /**
     * Converts a dimension by unit: DIP and SP are turned into pixels,
     * 6 turns pixels into dp and 7 turns pixels into sp; other units give 0.
     */
    private static float toPixelsByUnit(int unit, float size, DisplayMetrics metrics) {
        // Holds the divisor, density or scaledDensity, for the two pixel-to-unit cases.
        float value;

        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
            case TypedValue.COMPLEX_UNIT_SP:
                return TypedValue.applyDimension(unit, size, metrics);
            case 6:
                value = metrics.density;
                break;
            case 7:
                value = metrics.scaledDensity;
                break;
            default:
                return 0;
        }
        return size / value;
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: at density 2.75, 10 dp gives 27.5 + 0.5 =
     * 28 px.
     */
    public static int dpToPx(final float dpValue) {
        return (int) (toPixelsByUnit(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics) + 0.5f);
    }

    public static int dp2px(final float dpValue) {
        return dpToPx(dpValue);
    }

    /**
     * Truncates instead of rounding: at scaledDensity 2.75, 10 sp gives 27.5, returned as 27.
     */
    public static int spToPx(final float spValue) {
        return (int) toPixelsByUnit(TypedValue.COMPLEX_UNIT_SP, spValue, displayMetrics);
    }

    /**
     * Truncates: 100 px at density 2.75 is 36.36, returned as 36.
     */
    public static int pxToDp(float pxValue) {
        return (int)toPixelsByUnit(6, pxValue, displayMetrics);
    }

    public static int pxToSp(float pxValue) {
        return (int)toPixelsByUnit(7, pxValue, displayMetrics);
    }

    /**
     * -3 keeps the current height, yet setLayoutParams() is still called, which requests a new
     * layout. A view without layout params is left alone.
     */
    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (height != -3) {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Reads the resource id of status_bar_height from the internal R$dimen class by reflection and
     * turns it into pixels; any failure prints the stack trace and returns 0.
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = ApplicationDelegate.getApplication().getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        // The cache is filled on the first successful read. If getSize throws, the metrics width
        // is returned and the next call tries again.
        try {
            if (screenWidthCache < 0) {
                Display display = windowManager.getDefaultDisplay();
                Point outPoint = new Point();
                display.getSize(outPoint);
                screenWidthCache = outPoint.x;
            }
            return screenWidthCache;
        } catch (Exception e) {
            return displayMetrics.widthPixels;
        }
    }

    /**
     * Uses the same caching as getScreenWidth(), for the height.
     */
    public static int getScreenHeight() {
        try {
            if (screenHeightCache < 0) {
                Display display = windowManager.getDefaultDisplay();
                Point outPoint = new Point();
                display.getSize(outPoint);
                screenHeightCache = outPoint.y;
            }
            return screenHeightCache;
        } catch (Exception e) {
            return displayMetrics.heightPixels;
        }
    }

    /** The height of the system navigation bar below the app's content, 0 when there is none. */
    public static int getBottomMargin() {
        // Looks the size up by resource name in the system Resources; only a missing resource id
        // gives 0.
        android.content.res.Resources resources = android.content.res.Resources.getSystem();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getContextScreenWidth(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Subtracts the top edge of the window's visible frame from the display height in the shared
     * metrics.
     */
    public static int getActivityContentHeight(final Activity activity) {
        int screenHeight = displayMetrics.heightPixels; // 屏幕高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return screenHeight - frame.top; // 获得真正的内容高度
    }

    /**
     * Computed as the display height minus getStatusBarHeight(), both in pixels.
     */
    public static int getNavigationBarHeight() {
        return displayMetrics.heightPixels - getStatusBarHeight();
    }

    /**
     * Runs the reflection lookup only when the device check passes; other devices and any failure
     * give 0.
     */
    public static int getActionButtonHeight(Context context) {
        try {
            if(DeviceUtils.isMeizu()) {
                // 注意，根据不同系统版本和定制化，这里可能取出来不是一样的
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("mz_action_button_min_height");
                int x = Integer.parseInt(field.get(obj).toString());
                int size = context.getResources().getDimensionPixelSize(x);
                return size;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 0;
    }

    /**
     * 特殊机型处理，
     * @return 偏移量大小  （20dp）
     */
    public static int getSpecialDeviceOffset() {
        // Only the one listed model gets the 20 dp offset, matched case-insensitively; every other
        // model gets 0.
        String model = Build.MODEL;
        if ("SM-G9650".equalsIgnoreCase(model)) {
            return dpToPx(20f);
        }
        return 0;
    }

    /**
     * Returns null for a null, recycled or empty bitmap. Otherwise it scales to a quarter, e.g.
     * 400×300 to 100×75, calls Blur.blur(…, 2) on the scaled bitmap and returns that scaled
     * bitmap. When a quarter rounds to 0 in either dimension, e.g. 3×100 giving 0×25, it calls
     * Blur.blur on the full bitmap and returns Blur.blur's result.
     */
    public static Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap map = null;
        if ((bitmap != null) && !bitmap.isRecycled() && (bitmap.getWidth() > 0) && (bitmap.getHeight() > 0)) {
            int scaleWidth = (int) (bitmap.getWidth() * 0.25);
            int scaleHeight = (int) (bitmap.getHeight() * 0.25);
            if ((scaleWidth > 0) && (scaleHeight > 0)) {
                Bitmap srcBitmap = BitmapUtils.scale(bitmap, 0.25f, 0.25f);
                Blur.blur(srcBitmap, 2);
                map = srcBitmap;
            } else {
                Bitmap srcBitmap = Blur.blur(bitmap, 2);
                map = srcBitmap;
            }
        }
        return map;
    }
}
