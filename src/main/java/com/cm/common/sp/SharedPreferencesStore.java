package com.cm.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One store per preferences file name, kept for the process; the default store is the
 * application's default preferences file.
 */
public class SharedPreferencesStore {

    private static final Map<String, SharedPreferencesStore> stores = new HashMap<>();
    private static Context appContext;

    public final SharedPreferences preferences;
    /** The same preferences as {@link #preferences}, under the names some callers read. */
    public final SharedPreferences prefs;
    public final SharedPreferences sharedPreferences;

    private SharedPreferencesStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs = preferences;
        sharedPreferences = preferences;
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static String defaultName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static synchronized SharedPreferencesStore getInstance(Context context, String name) {
        SharedPreferencesStore store = stores.get(name);
        if (store == null) {
            Context base = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            store = new SharedPreferencesStore(base, name);
            stores.put(name, store);
        }
        return store;
    }

    public static SharedPreferencesStore getInstance(Context context) {
        return getInstance(context, defaultName(context));
    }

    public static SharedPreferencesStore getInstance() {
        return getInstance(appContext);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
