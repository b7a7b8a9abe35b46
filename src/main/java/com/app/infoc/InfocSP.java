/*
 * Keeps reporting state in a single process-wide wrapper over the "infoc" SharedPreferencesStore.
 * Ints and longs read as 0 when absent, and writes go through apply.
 */
package com.app.infoc;

import android.content.Context;
import android.text.TextUtils;

import com.cm.common.sp.SharedPreferencesStore;

public class InfocSP {

    private static InfocSP instance = null;
    private SharedPreferencesStore store = null;
    private boolean firstInstall = false;

    /**
     * The Context passed on the first call builds the singleton; contexts passed on later calls
     * are ignored.
     */
    public static synchronized InfocSP getInstance(Context activity) {
        if (instance == null) {
            instance = new InfocSP(activity);
        }

        return instance;
    }

    private InfocSP(Context context) {
        store = SharedPreferencesStore.getInstance(context, "infoc");
        // Reads the marker before writing 1 to it, so firstInstall is true only for the first
        // construction, in a process where the stored value was still 0.
        firstInstall = getInt("infoc_first_install_run") == 0;
        putInt2("infoc_first_install_run", 1);//put a tag when first install run
    }

    public final boolean isFirstInstall() {
        return firstInstall;
    }

    public final String getString(String key, String def) {
        return this.store.getString(key, def);
    }

    final int getInt(String key) {
        return this.store.getInt(key, 0);
    }

    public final long getLong(String key) {
        return this.store.getLong(key, 0L);
    }

    public final void putString2(String key, String value) {
        this.store.preferences.edit().putString(key, value).apply();
    }

    public final void putInt2(String key, int value) {
        this.store.preferences.edit().putInt(key, value).apply();
    }

    public final void putLong2(String key, long value) {
        this.store.preferences.edit().putLong(key, value).apply();
    }

    public final boolean isFirstReport() {
        return getInt("infoc_rpt_fist_srv") == 0;
    }

    /**
     * 收集渠道id
     */
    public final String getChannelId() {
        String channelId = getString("infoc_channel_id2", "");
        // getChannelId returns "" when nothing has been saved, so callers never receive null.
        return channelId != null ? channelId : "";
    }

    /**
     * Writes only while no channel id is stored, so the first non-empty id saved is kept and later
     * calls leave it unchanged.
     */
    public final void saveChannelIdIfEmpty(String channelId) {
        if(TextUtils.isEmpty(getChannelId())) {
            putString2("infoc_channel_id2", channelId);
        }
    }
}
