/*
 * Single shared-preferences wrapper for push settings, created once under LOCK from the first
 * non-null context. Writes go through SharePreferenceUtil.commitEdit, and empty keys are ignored
 * on reads and writes.
 */
package com.torrovex.push.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.crash.Env;

public class PushConfigManager {
    private static PushConfigManager instance = null;
    private static Object LOCK = new Object();
    public SharedPreferencesStore store = null;

    private PushConfigManager(Context c) {
        // The file name joins the package name from the application delegate with the suffix
        // PushConfig_Pref. c only supplies the context the store opens with.
        this.store = SharedPreferencesStore.getInstance(c, Env.getPackageName((Context) ApplicationDelegate.getContext()) + "PushConfig_Pref");
    }

    public static PushConfigManager getInstance(Context context) {
        PushConfigManager pushConfigManager;
        synchronized (LOCK) {
            if (instance == null && context != null) {
                instance = new PushConfigManager(context);
            }
            pushConfigManager = instance;
        }
        return pushConfigManager;
    }

    public final void putString(String key, String value) {
        if (!(TextUtils.isEmpty(key) || value == null)) {
            SharedPreferences.Editor editor = this.store.preferences.edit();
            editor.putString(key, value);
            SharePreferenceUtil.commitEdit(editor);
        }
    }

    /**
     * An empty key returns null, not defaultvalue.
     */
    public final String getString(String key, String defaultvalue) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return this.store.getString(key, defaultvalue);
    }

    /**
     * Both an empty key and an absent entry give 0.
     */
    public final long getLong(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        return this.store.getLong(key, 0L);
    }

    public final void setReportRegisterTime(long value) {
        // The key is a non-empty literal, so this check always passes and the value is always
        // written.
        if (!TextUtils.isEmpty("push_fcm_report_register_time")) {
            SharedPreferences.Editor editor = this.store.preferences.edit();
            editor.putLong("push_fcm_report_register_time", value);
            SharePreferenceUtil.commitEdit(editor);
        }
    }
}
