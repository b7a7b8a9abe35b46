package com.ralviria.recordlib.service.glrecoder.util;

import android.util.Log;

import com.cm.common.runtime.ApplicationDelegate;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the colour filters' tone curve files (.acv), kept in the app's assets as
 * filter/curve_N.acv with N the filter type that uses the curve.
 */
public class GLToneCurveUtils {
    private static final String TAG = "GLToneCurveUtils";

    private GLToneCurveUtils() {
    }

    /**
     * The curve file of the given number, or null when the app holds none.
     */
    public static InputStream getInputStream(int index) {
        try {
            return ApplicationDelegate.getAppContext().getAssets().open("filter/curve_" + index + ".acv");
        } catch (IOException e) {
            Log.w(TAG, "no tone curve " + index, e);
            return null;
        }
    }
}
