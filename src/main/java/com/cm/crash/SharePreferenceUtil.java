/*
 * Writes out a SharedPreferences editor. ServiceConfigManager flushes its pending writes through
 * this helper.
 */
package com.cm.crash;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;

public class SharePreferenceUtil {

	private static boolean debug = false;
	/**
	 * Writes the editor with apply() where available, otherwise with commit().
	 */
	@SuppressLint("NewApi")
	public static void applyOrCommit(SharedPreferences.Editor editor) {
		if (debug) {
			new StringBuilder("SDK_INT  = ").append(Build.VERSION.SDK_INT);
		}
		
		// Editor.apply first appeared in API level 9, so older platforms can only commit, which
		// blocks the caller.
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

}
