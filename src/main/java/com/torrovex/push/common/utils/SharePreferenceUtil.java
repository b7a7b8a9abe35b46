/*
 * Saves preference edits with the asynchronous apply on API level 9 and above, and with the
 * blocking commit below it. The apply method here simply delegates to commitEdit.
 */
package com.torrovex.push.common.utils;

import android.content.SharedPreferences;
import android.os.Build;

public class SharePreferenceUtil {
    private static boolean debug = false;

    public static void apply(SharedPreferences.Editor editor) {
        commitEdit(editor);
    }

    public static void commitEdit(SharedPreferences.Editor editor) {
        if (debug) {
            new StringBuilder("SDK_INT  = ").append(Build.VERSION.SDK_INT);
        }
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
