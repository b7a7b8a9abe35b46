// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the shared part of its aspects.
package com.sensorsdata.analytics.android.runtime;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.aspectj.lang.JoinPoint;
import org.json.JSONException;
import org.json.JSONObject;

final class AopTracker {

    private AopTracker() {
    }

    /** Tracks one woven call: the event name, the class of the object it ran on and, where the first argument is a view, that view. */
    static void track(String eventName, JoinPoint joinPoint) {
        if (joinPoint == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            Object target = joinPoint.getTarget();
            if (target != null) {
                properties.put("$screen_name", target.getClass().getName());
            }
            if (joinPoint.getSignature() != null) {
                properties.put("$method", joinPoint.getSignature().getName());
            }
            Object[] args = joinPoint.getArgs();
            if (args != null && args.length > 0 && args[0] instanceof View) {
                View view = (View) args[0];
                properties.put("$element_type", view.getClass().getName());
                if (view.getId() != View.NO_ID) {
                    properties.put("$element_id", view.getId());
                }
            }
        } catch (JSONException e) {
            return;
        }
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }
}
