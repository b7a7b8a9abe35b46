/*
 * Lets code reach the host Activity and read the device orientation in degrees.
 */
package com.ralviria.recordlib.service.util;

import android.app.Activity;

public interface OrientationActivity {
    Activity getActivity();

    /**
     *
     * @return 0 to 360, device orientation 270, 90, 180, 0'
     */
    int getOrientation();
}
