/*
 * Stand-in for the device's Google Play services (GoogleApiAvailability): the host device has them,
 * up to date, so the Play billing client (its stand-in, GPBillingClientImplFixed) is set up.
 */
package com.google.android.gms.common;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
