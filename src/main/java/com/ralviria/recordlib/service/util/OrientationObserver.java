/*
 * Forwards each orientation reading, taken at the normal sensor rate, to the abstract
 * onOrientationChangedEvent.
 */
package com.ralviria.recordlib.service.util;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public abstract class OrientationObserver extends OrientationEventListener {

    public OrientationObserver(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        // Starts disabled; enable() must be called before any callback fires.
        this.disable();
    }

    @Override
    public void onOrientationChanged(int orientation){
        onOrientationChangedEvent(orientation);
    }

    public abstract void onOrientationChangedEvent(int orientation);
}
