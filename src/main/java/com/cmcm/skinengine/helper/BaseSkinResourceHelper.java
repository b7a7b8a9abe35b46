/*
 * Shared helpers for skin views: they turn hex color text into an ARGB int and look up app
 * resources by name, each returning 0 on failure.
 */
package com.cmcm.skinengine.helper;

import com.cm.common.runtime.ApplicationDelegate;

public abstract class BaseSkinResourceHelper {
    public BaseSkinResourceHelper() {

    }

    public static int parseColor(String colorText) {
        int color;
        try {
            if (colorText.charAt(0) == '#') {
                colorText = colorText.substring(1);
            }

            // The text is parsed as a long and then cast, so "#FF000000" becomes -16777216, while
            // a six-digit value like "FF0000" yields 0x00FF0000, which has alpha 0.
            color = (int) Long.parseLong(colorText, 16);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return color;
    }

    protected static int getResourceId(String name, String type) {
        int resId;
        try {
            // getIdentifier itself returns 0 for an unknown name, so 0 means "not found" either
            // way.
            resId = ApplicationDelegate.getApplication().getResources().getIdentifier(name, type, ApplicationDelegate.getApplication().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return resId;
    }
}
