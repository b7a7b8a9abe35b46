/*
 * Converts between dp, sp and pixels and reads screen sizes. Every conversion funnels through
 * applyDimension, which handles the standard dip and sp codes plus local codes 6 to 10; the
 * Context-taking methods truncate, while dipToPxRounded and its aliases round and use the metrics
 * captured at class load. Static fields read ApplicationDelegate.getApplication() at class load,
 * so it must be ready before first use, and scale1280, scale720 and the cached sizes are computed
 * once and never refreshed.
 */
package com.cm.common.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.cm.common.device.DeviceUtils;
import com.cm.common.runtime.ApplicationDelegate;

/**
 * 一些计算尺寸的工具方法
 */
public class DimenUtils {
    /**
     * Null until first needed, then fixed for the process, so a later rotation or configuration
     * change does not update it.
     */
    public static Float scale720;
    public static Float scale1280;
    /**
     * Captured once at class load from the application; the context-free methods use these instead
     * of a caller's context.
     */
    private static DisplayMetrics displayMetrics = ApplicationDelegate.getApplication().getResources().getDisplayMetrics();
    private static WindowManager windowManager = (WindowManager) ApplicationDelegate.getApplication().getSystemService(Context.WINDOW_SERVICE);
    /**
     * -1 until getCachedWidth or getCachedHeight first succeeds.
     */
    private static int cachedWidth = -1;
    private static int cachedHeight = -1;

    // ////////////////////////////////////// UNIT

    private static float applyDimension(Context context, int unit, float value,
                                        DisplayMetrics metrics) {
        // Unknown unit codes fall through to return 0.
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
                return TypedValue.applyDimension(unit, value, metrics);
            case TypedValue.COMPLEX_UNIT_SP:
                return TypedValue.applyDimension(unit, value, metrics);
            // Divides rather than multiplies, e.g. 100 px at density 3 gives 33.3, which pxToDp
            // truncates to 33.
            case 6: {
                // px -> dp
                return value / metrics.density;
            }
            case 7: {
                // px -> sp
                return value / metrics.scaledDensity;
            }
            case 8: {
                // Scales by getScaleFor1280 before the dp conversion; case 9 applies the same
                // scale with no density step.
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * getScaleFor1280(context), metrics);
            }
            case 9: {
                return value * getScaleFor1280(context);
            }
            case 10: {
                if (scale720 == null) {
                    // Width times 2 over density times 720, e.g. 1080 px at density 2 gives
                    // 2160/1440 = 1.5, so 10 units become 15 dp and then 30 px.
                    scale720 = getScreenWidth(context)*2.0f/(getDensity(context)*720);
                }
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value*scale720, metrics);
            }
            default:
                break;
        }
        return 0;
    }

    public static int dipToPx(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Truncates, e.g. 10 dp at density 2.625 gives 26.25 and returns 26.
        return (int) applyDimension(context, TypedValue.COMPLEX_UNIT_DIP,
                dpValue, metrics);
    }

    public static int spToPx(Context context, float spValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return (int) applyDimension(context, TypedValue.COMPLEX_UNIT_SP,
                spValue, metrics);
    }

    public static int pxToDp(Context context, float value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int n = (int) applyDimension(context, 6,
                value, metrics);

        return n;
    }

    public static int pxToSp(Context context, float value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int n = (int) applyDimension(context, 7,
                value, metrics);

        return n;
    }

    private static float getScaleFor1280(Context context) {
        if (scale1280 == null) {
            // Height times 2 over density times 1280, e.g. 1920 px at density 3 gives 3840/3840 =
            // 1.0; the first caller's context fixes the value.
            scale1280 = getScreenHeight(context)*2.0f/(getDensity(context)*1280);
        }
        return scale1280;
    }

    // ////////////////////////////////////// TRANSLATE

    /**
     * 获取屏幕宽度,单位像素
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * 获取屏幕的高度,单位像素
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * 获取系统的density
     *
     * @param context
     * @return
     */
    private static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    public static int getActionButtonMinHeight(Context context) {

        int ret = 0;
        Class<?> clazz;
        try {
            // Only when DeviceUtils.isMeizu() is true; the dimension id is read by reflection from
            // an internal resource class, and any failure, including a missing field, leaves 0.
            if (DeviceUtils.isMeizu()) {
                clazz = Class.forName("com.android.internal.R$dimen");
                Object instance = clazz.newInstance();
                int id = Integer
                        .parseInt(clazz.getField("mz_action_button_min_height").get(instance)
                                .toString());
                ret = context.getResources().getDimensionPixelSize(id);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    public static int getDisplayWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }


    /**
     * The context-free dpToPx and dp2px overloads use dipToPxRounded and the class-load metrics,
     * while the Context overloads below go through dipToPx and truncate.
     */
    public static int dpToPx(float dpValue) {
        return dipToPxRounded(dpValue);
    }

    public static int dpToPx(int dpValue) {
        return dipToPxRounded(dpValue);
    }

    public static int dp2px(float dpValue) {
        return dipToPxRounded(dpValue);
    }

    public static int dp2px(int dpValue) {
        return dipToPxRounded(dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dipToPx(context, dpValue);
    }

    public static int dpToPx(Context context, int dpValue) {
        return dipToPx(context, dpValue);
    }

    public static int a(Context context, float dpValue) {
        return dipToPx(context, dpValue);
    }

    public static int a(Context context) {
        return getScreenWidth(context);
    }

    public static int b(Context context) {
        return getScreenHeight(context);
    }

    /**
     * The height of the navigation bar, or 0 when the system gives none.
     */
    public static int c(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The full width of the display, system bars included.
     */
    public static int d(Context context) {
        Point size = new Point();
        // Uses the application's WindowManager captured at class load, so the context argument is
        // not read.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    /**
     * The full height of the display, system bars included.
     */
    public static int e(Context context) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    // ////////////////////////////////////// UNIT
    public static int dipToPxRounded(float dpValue) {
        // Adds 0.5 before truncating, so 1.5 dp at density 3 gives 5 px here while dipToPx gives
        // 4.
        return (int) (applyDimension(ApplicationDelegate.getApplication(), TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics) + 0.5f);
    }


    // ////////////////////////////////////// CACHED
    @SuppressWarnings("unused")
    public static int getCachedWidth() {
        try {

            // getSize reports the app's usable area, which can be smaller than getRealSize in d
            // and e; the first result is kept for all later calls.
            if (cachedWidth < 0) {
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                cachedWidth = point.x;
            }
            return cachedWidth;
        } catch (Exception e) {
            // Falls back to the class-load metrics when the display query throws.
            return displayMetrics.widthPixels;
        }
    }

    @SuppressWarnings("unused")
    public static int getCachedHeight() {
        try {
            if (cachedHeight < 0) {
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                cachedHeight = point.y;
            }
            return cachedHeight;
        } catch (Exception e) {
            return displayMetrics.heightPixels;
        }
    }
}
