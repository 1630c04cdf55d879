/*
 * Reports heading changes from the orientation sensor. start registers this object with the
 * SensorManager at UI rate, and stop unregisters it. Each event's first value is passed to the
 * OnOrientationListener set through setOnOrientationListener, but only when it differs from the
 * previous event's value by more than one degree.
 */
package com.privorix.tll.utils.BDUtils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器: reports the compass heading in degrees.
 */
public class MyOrientationListener implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Starts at 0, so the first reading is reported only if it is more than 1 degree away from 0.
     */
    private float lastX;
    private OnOrientationListener onOrientationListener;

    public MyOrientationListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without this sensor; start then registers nothing and no callbacks ever
        // come.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[SensorManager.DATA_X];
        // 变化超过1度才通知
        if (Math.abs(x - lastX) > 1.0 && onOrientationListener != null) {
            onOrientationListener.onOrientationChanged(x);
        }
        // lastX moves on every event, not just on reported ones. Successive readings of 10.0, 10.8
        // and 11.6 therefore report nothing, although 11.6 is 1.6 degrees from 10.0.
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
