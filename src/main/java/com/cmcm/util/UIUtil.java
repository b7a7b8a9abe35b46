package com.cmcm.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Small view helpers (visibility, gender badges, bitmaps), a no-op TextWatcher base and
 * lenient number parsing.
 */
public class UIUtil {

    /** Sets the visibility only when it changes; a null view is ignored. */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** Rounded background, blue for men ("0"), pink for women ("1"), grey otherwise. */
    public static void setGenderBackground(View view, String sex) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(view.getResources().getDisplayMetrics().density * 8);
        if ("0".equals(sex)) {
            drawable.setColor(Color.parseColor("#FF5BA8FF"));
        } else if ("1".equals(sex)) {
            drawable.setColor(Color.parseColor("#FFFF6B9A"));
        } else {
            drawable.setColor(Color.parseColor("#FFB0B0B0"));
        }
        view.setBackground(drawable);
    }

    /** A bitmap that can still be drawn: null for a recycled or missing one. */
    public static Bitmap getUsableBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

    /** True when the view is gone or no longer attached to a window. */
    public static boolean isViewDetached(View view) {
        return view == null || !view.isAttachedToWindow();
    }

    /** True when an animation on the view would not be seen. */
    public static boolean shouldSkipAnimation(View view) {
        return isViewDetached(view) || view.getVisibility() != View.VISIBLE;
    }

    public static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /** Number parsing that gives 0 for empty or malformed text. */
    public static class Digital {
        public static long parseLong(String s) {
            if (TextUtils.isEmpty(s)) {
                return 0L;
            }
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }

        public static int parseInt(String s) {
            if (TextUtils.isEmpty(s)) {
                return 0;
            }
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

    }
}
