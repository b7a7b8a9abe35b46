/*
 * Reads typed settings through ServiceConfigManager and copies a value over from the given
 * SharedPreferencesStore the first time its key is missing there. Each getter checks hasKey and
 * returns the stored value when present. Otherwise it reads the store and writes the result back
 * through the matching setter, so later reads skip the store. Setters write only to
 * ServiceConfigManager.
 */
package com.cmcm.util;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.crash.ServiceConfigManager;

/**
 * 优先读取 ServiceConfigManager 中的值，否则从 SharedPreferencesStore 读取并迁移过去
 */
public class SPHelper {

    public static int getIntValue(SharedPreferencesStore pref, String key, int defValue) {
        // A null store returns the default at once, without consulting or filling
        // ServiceConfigManager.
        if(pref == null){
            return defValue;
        }
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).hasKey(key)) {
            return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getInt(key, defValue);
        } else {
            // When the store lacks the key too, the default itself is saved, so later reads return
            // it even if the store later gains a value.
            int t = pref.getInt(key, defValue);
            setIntValue(key, t);
            return t;
        }
    }

    public static void setIntValue(String key, int value) {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveInt(key, value);
    }

    public static long getLongValue(SharedPreferencesStore pref, String key) {
        if(pref == null){
            // The long getter takes no default parameter; 0 serves both for a null store and for a
            // missing key.
            return 0;
        }
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).hasKey(key)) {
            return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLong(key, 0L);
        } else {
            // As with the int getter, a key missing from both places migrates 0 into
            // ServiceConfigManager.
            long t = pref.getLong(key, 0L);
            setLongValue(key, t);
            return t;
        }
    }

    public static void setLongValue(String key, long value) {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong(key, value);
    }

    public static boolean getBooleanValue(SharedPreferencesStore pref, String key, boolean defValue) {
        if(pref == null){
            return defValue;
        }
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).hasKey(key)) {
            return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean(key, defValue);
        } else {
            boolean t = pref.getBoolean(key, defValue);
            setBooleanValue(key, t);
            return t;
        }
    }

    public static void setBooleanValue(String key, boolean value) {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean(key, value);
    }

    public static String getStringValue(SharedPreferencesStore pref, String key, String defValue) {
        if(pref == null){
            return defValue;
        }
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).hasKey(key)) {
            return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString(key, defValue);
        } else {
            String t = pref.getString(key, defValue);
            setStringValue(key, t);
            return t;
        }
    }

    public static void setStringValue(String key, String value) {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString(key, value);
    }


}
