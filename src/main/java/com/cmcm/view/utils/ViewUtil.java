package com.cmcm.view.utils;

import android.view.ViewGroup;

/**
 * Shows or hides a page's root view as the page becomes visible to the user or not.
 */
public class ViewUtil {

    /** Sets the root's visibility when it differs; a null root is ignored. */
    public static void a(ViewGroup root, int visibility) {
        if (root != null && root.getVisibility() != visibility) {
            root.setVisibility(visibility);
        }
    }
}
