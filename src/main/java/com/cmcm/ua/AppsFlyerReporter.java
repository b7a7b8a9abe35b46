/*
 * Passes the given event name, the application context and a null third argument to the AppsFlyer
 * library's method a; dataMap and bundle are ignored.
 */
package com.cmcm.ua;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.cmcm.BloodEyeApplication;
import com.cmcm.util.ReportUtil;

import java.util.Map;

public class AppsFlyerReporter implements ReportUtil.UaReporter {

    @Override
    public final void report(String eventName, Map<String, Object> dataMap, Bundle bundle) {
        AppsFlyerLib.getInstance().a(BloodEyeApplication.getInstance().getApplicationContext(),
                eventName, null);
    }
}
