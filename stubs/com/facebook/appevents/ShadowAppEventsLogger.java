/*
 * Stand-in for Facebook's app-event logger (AppEventsLogger): no Facebook SDK is set up here (the
 * app has no Facebook app id and reaches no Facebook server), so a logger is made without it and
 * its events are dropped.
 */
package com.facebook.appevents;

import android.os.Bundle;

import com.facebook.AccessToken;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppEventsLogger.class)
public class ShadowAppEventsLogger {

    @Implementation
    protected void __constructor__(String activityName, String applicationId, AccessToken accessToken) {
    }

    @Implementation
    protected void logEvent(String eventName, Bundle parameters) {
    }
}
