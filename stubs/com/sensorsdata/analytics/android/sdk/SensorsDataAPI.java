// Stand-in for the SensorsData analytics SDK (com.sensorsdata.analytics.android.sdk): events are kept in memory, nothing is sent.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataAPI {

    public enum DebugMode {
        DEBUG_OFF,
        DEBUG_ONLY,
        DEBUG_AND_TRACK
    }

    private static SensorsDataAPI sInstance;
    /** Answers before sharedInstance(Context, ...) was called: it drops every event, like the SDK's empty instance. */
    private static final SensorsDataAPI sDisabled = new SensorsDataAPI(null, null, DebugMode.DEBUG_OFF);

    private final Context mContext;
    private final String mServerUrl;
    private final DebugMode mDebugMode;
    private final JSONObject mSuperProperties = new JSONObject();
    private final List<JSONObject> mEvents = new ArrayList<>();
    private String mDistinctId;
    private String mLoginId;

    private SensorsDataAPI(Context context, String serverUrl, DebugMode debugMode) {
        mContext = context;
        mServerUrl = serverUrl;
        mDebugMode = debugMode;
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverURL, DebugMode debugMode) {
        if (sInstance == null) {
            sInstance = new SensorsDataAPI(context == null ? null : context.getApplicationContext(), serverURL, debugMode);
        }
        return sInstance;
    }

    public static synchronized SensorsDataAPI sharedInstance() {
        return sInstance != null ? sInstance : sDisabled;
    }

    private boolean enabled() {
        return this != sDisabled && mDebugMode != DebugMode.DEBUG_ONLY;
    }

    public synchronized void identify(String distinctId) {
        mDistinctId = distinctId;
    }

    public synchronized void login(String loginId) {
        mLoginId = loginId;
    }

    public synchronized void registerSuperProperties(JSONObject superProperties) {
        if (superProperties == null) {
            return;
        }
        try {
            for (Iterator<String> it = superProperties.keys(); it.hasNext(); ) {
                String key = it.next();
                mSuperProperties.put(key, superProperties.get(key));
            }
        } catch (JSONException e) {
            // a key read back from the same object is always there
        }
    }

    public void track(String eventName, JSONObject properties) {
        record("track", eventName, properties);
    }

    public void trackInstallation(String eventName, JSONObject properties) {
        record("track_installation", eventName, properties);
    }

    private synchronized void record(String type, String eventName, JSONObject properties) {
        if (!enabled() || eventName == null) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("type", type);
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("distinct_id", mLoginId != null ? mLoginId : mDistinctId);
            JSONObject all = new JSONObject(mSuperProperties.toString());
            if (properties != null) {
                for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                    String key = it.next();
                    all.put(key, properties.get(key));
                }
            }
            event.put("properties", all);
            mEvents.add(event);
        } catch (JSONException e) {
            // an event that can't be written is dropped, as the SDK drops it
        }
    }

    /** The events kept so far, oldest first. */
    public synchronized List<JSONObject> getTrackedEvents() {
        return new ArrayList<>(mEvents);
    }
}
