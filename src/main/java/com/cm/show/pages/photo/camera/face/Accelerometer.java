package com.cm.show.pages.photo.camera.face;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer while started and keeps which way the device is held, in quarter
 * turns (0 upright, 1 turned left, 2 upside down, 3 turned right), for the face detection of the
 * recorders.
 */
public class Accelerometer {
    private static volatile int direction = 0;

    private final SensorManager sensorManager;
    private boolean started;

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            // Gravity pulls along the axis that points down; the larger component decides.
            if (Math.abs(x) > Math.abs(y)) {
                direction = x > 0 ? 1 : 3;
            } else {
                direction = y > 0 ? 0 : 2;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            started = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        sensorManager.unregisterListener(listener);
        started = false;
    }

    public static int getDirection() {
        return direction;
    }
}
