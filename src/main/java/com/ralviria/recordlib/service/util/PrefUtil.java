package com.ralviria.recordlib.service.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's saved mix volumes (original track and background music), kept in the recorder's
 * shared preferences.
 */
public class PrefUtil {
    private static final String PREF_NAME = "recordlib_edit_pref";
    private static final String KEY_ORIGINAL_VOLUME = "original_volume";
    private static final String KEY_BGM_VOLUME = "bgm_volume";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The original track's volume, 1 until one is saved. */
    public static float getOriginalVolume(Context context) {
        return getPref(context).getFloat(KEY_ORIGINAL_VOLUME, 1f);
    }

    public static void setOriginalVolume(Context context, float volume) {
        getPref(context).edit().putFloat(KEY_ORIGINAL_VOLUME, volume).apply();
    }

    /** The background music's volume, 0.5 until one is saved. */
    public static float getBgmlVolume(Context context) {
        return getPref(context).getFloat(KEY_BGM_VOLUME, 0.5f);
    }

    public static void setBgmlVolume(Context context, float volume) {
        getPref(context).edit().putFloat(KEY_BGM_VOLUME, volume).apply();
    }
}
