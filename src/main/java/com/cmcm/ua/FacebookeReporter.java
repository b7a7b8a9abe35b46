/*
 * Logs the fixed Facebook event "fb_mobile_complete_registration" for every report, whatever
 * eventName, dataMap or bundle are passed.
 */
package com.cmcm.ua;

import android.os.Bundle;

import com.cmcm.BloodEyeApplication;
import com.cmcm.util.ReportUtil;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class FacebookeReporter implements ReportUtil.UaReporter {

    @Override
    public final void report(String eventName, Map<String, Object> dataMap, Bundle bundle) {
        AppEventsLogger.newLogger(BloodEyeApplication.getInstance()).logEvent(
                "fb_mobile_complete_registration");

    }

}
