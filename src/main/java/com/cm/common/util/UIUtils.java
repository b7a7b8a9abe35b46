/*
 * Static access to an application Context, with helpers that read resources through it. Every
 * helper except getRectInRoot and anyNull throws NullPointerException until init has been called.
 */
package com.cm.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;

public class UIUtils {

    private static Context context;

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("UIUtils should init first");
        }
        return context;
    }

    public static void init(Context ctx) {
        // Keeps the application context, which lives as long as the process, instead of the
        // context passed in.
        context = ctx.getApplicationContext();
    }

    public static int dp(int value) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: density 2.75 and value 10 give 27.5 + 0.5, truncated to 28.
        return (int) (value * density + 0.5f);
    }

    public static String getString2(int id) {
        return getContext().getResources().getString(id);
    }

    public static String getFormattedString(@StringRes int resId, Object... args) {
        return getContext().getResources().getString(resId, args);
    }

    public static int getDimensionPixelSize2(int id) {
        return getContext().getResources()
                .getDimensionPixelSize(id);
    }

    public static int getColor2(int resId) {
        return getContext().getResources().getColor(resId);
    }


    /**
     * 获取View 在其根布局坐标系中的位置
     */
    public static Rect getRectInRoot(View view) {
        // The rect starts at 0,0 with zero size, and offsetDescendantRectToMyCoords only shifts
        // it, so the result marks the view's top-left corner in root coordinates, not its size; a
        // null view gives 0,0, and exceptions are swallowed.
        Rect rect = new Rect();
        if (view == null) return rect;
        try {
            if (view.getRootView() instanceof ViewGroup) {
                ((ViewGroup) view.getRootView()).offsetDescendantRectToMyCoords(view, rect);
            }
        } catch (Exception e) {
        }
        return rect;
    }


    /**
     * 是否任意一个View 为null
     */
    public static boolean anyNull(View... vs) {
        for (int i = 0; i < vs.length; i++) {
            if (vs[i] == null) return true;
        }
        return false;
    }
}
