/*
 * Sends each report to Firebase Analytics under the given event name, with the bundle as
 * parameters; dataMap is ignored.
 */
package com.cmcm.ua;

import android.os.Bundle;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.util.ReportUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseReporter implements ReportUtil.UaReporter {
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public final void report(String eventName, Map<String, Object> dataMap, Bundle bundle) {
        // The Firebase instance is fetched on the first report and reused after that.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationDelegate.getContext());
        }
        // A null bundle becomes an empty one, so logEvent always receives a non-null Bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }
}
