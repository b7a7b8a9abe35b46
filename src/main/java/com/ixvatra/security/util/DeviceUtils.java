/*
 * Builds a 32-character device identifier from the secure Android ID, left-padded with '0'. A null
 * context returns null, and a failed or null lookup returns thirty-two zeros.
 */
package com.ixvatra.security.util;

import android.content.Context;

import com.cmcm.live.utils.CommonsSDK;

public class DeviceUtils {
    private static String cachedId;

    public static String getPaddedDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        String did = null;
        try {
            did = CommonsSDK.getSecureAndroidId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder s = new StringBuilder();
        // Example: a 16-character ID gets 16 zeros in front, and an ID of 32 or more characters
        // gets none and is returned at full length.
        int remains = did != null ? did.length() : 0;

        // left-pad with '0' to 32 characters
        for (int i = 0; i < 32 - remains; i++) {
            s.append('0');
        }
        if (did != null) {
            s.append(did);
        }
        return s.toString();
    }
}
