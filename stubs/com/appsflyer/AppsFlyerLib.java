// Stand-in for the AppsFlyer SDK (com.appsflyer): the install id and the in-app events are kept on the device, nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String PREFS = "appsflyer-data";
    private static final String INSTALL_ID = "AF_INSTALLATION";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The app's attribution listener, if it set one. */
    static AppsFlyerConversionListener s_2;

    private final List<Map<String, Object>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** getInstance, under its other name. */
    public static AppsFlyerLib a() {
        return INSTANCE;
    }

    /** The id of this install, made once and kept in the app's preferences. */
    public static synchronized String b(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(INSTALL_ID, null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString(INSTALL_ID, id).apply();
        }
        return id;
    }

    /** Tracks an in-app event with its values. */
    public void a(Context context, String eventName, Map<String, Object> eventValues) {
        if (context == null || eventName == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("eventName", eventName);
        event.put("eventValue", eventValues == null ? Collections.emptyMap() : new HashMap<>(eventValues));
        event.put("afid", b(context));
        event.put("time", System.currentTimeMillis());
        synchronized (events) {
            events.add(event);
        }
    }

    /** Stores a value in the SDK's preferences. */
    static void access$5300(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Hands the attribution to the app's listener. */
    static void access$6800(Map<String, String> attribution) {
        if (s_2 != null) {
            s_2.a(attribution);
        }
    }
}
