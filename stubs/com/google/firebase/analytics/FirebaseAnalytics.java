// Stand-in for Firebase Analytics (com.google.firebase.analytics): events are kept in memory, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final List<Bundle> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Keeps the event (its name under "name", its parameters beside it); a name of 1 to 40 characters is required. */
    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty() || name.length() > 40) {
            return;
        }
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("name", name);
        synchronized (events) {
            events.add(event);
        }
    }
}
