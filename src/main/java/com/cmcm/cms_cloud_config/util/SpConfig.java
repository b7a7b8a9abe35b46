/*
 * Wraps a SharedPreferencesStore named cms_cloud_preferences to store strings with an immediate
 * commit. With a null context both fields stay null, so writes are skipped and reads return null
 * instead of the given default.
 */
package com.cmcm.cms_cloud_config.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm.common.sp.SharedPreferencesStore;

public class SpConfig {
    private SharedPreferencesStore preferenceStore;
    /**
     * A single editor is created once and reused for every put.
     */
    private SharedPreferences.Editor editor;

    public SpConfig(Context context) {
        if (context != null) {
            preferenceStore = SharedPreferencesStore.getInstance(context, new java.lang.String("cms_cloud_preferences"));
            editor = preferenceStore.edit();
        }
    }

    public final void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            // commit writes synchronously, so each put blocks the calling thread until the value
            // is stored.
            editor.commit();
        }
    }

    public final String getString(String key, String defValue) {
        return preferenceStore != null ? preferenceStore.getString(key, defValue) : null;
    }
}
