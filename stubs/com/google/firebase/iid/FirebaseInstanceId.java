// Stand-in for Firebase Instance ID (com.google.firebase.iid): the push token of this install, made once
// (a random instance id) and kept in the app's own preferences as the real library keeps its own, so the
// Firebase messaging stand-in can hand a message sent to that token to this install.
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token of this install, or null before the app runs. */
    public synchronized String getToken() {
        Application app = application();
        if (app == null) {
            return null;
        }
        SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.appid", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = app.getPackageName().hashCode() + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    /** The running app, as the library finds it through its init provider. */
    public static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
