package com.prisaza.dm.android.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device heading from the accelerometer and the magnetic field sensor while resumed.
 */
public class CompassManager implements SensorEventListener {

    /**
     * Receives the azimuth in degrees clockwise from magnetic north, 0 to 360.
     */
    public interface CompassListener {
        void onAzimuthChanged(float azimuth);
    }

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final Sensor mMagnetometer;

    private CompassListener mListener;
    private int mSamplingPeriodUs;

    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    private boolean mHasGravity = false;
    private boolean mHasGeomagnetic = false;
    private final float[] mRotation = new float[9];
    private final float[] mOrientation = new float[3];

    public CompassManager(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * @param samplingPeriodMs wanted time between sensor events in milliseconds; applied on the next
     *                         onResume
     */
    public void setCompassListener(CompassListener listener, int samplingPeriodMs) {
        mListener = listener;
        // Milliseconds become the microseconds that registerListener takes, so 20 ms is sent as
        // 20000 us.
        mSamplingPeriodUs = samplingPeriodMs * 1000;
    }

    /**
     * Starts listening. A missing sensor is refused by SensorManager, and then no azimuth comes.
     */
    public void onResume() {
        mSensorManager.registerListener(this, mAccelerometer, mSamplingPeriodUs);
        mSensorManager.registerListener(this, mMagnetometer, mSamplingPeriodUs);
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
        // Without this reset, the first event after a resume would be combined with a reading of
        // the other sensor taken before the pause.
        mHasGravity = false;
        mHasGeomagnetic = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event updates only its own sensor's copy. The heading always comes from the latest
        // reading of both sensors.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // SensorManager may reuse the event object, so the three values are copied instead of
            // keeping a reference.
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            mHasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
            mHasGeomagnetic = true;
        }

        // getRotationMatrix fails in free fall or near strong magnets; that reading is skipped.
        if (mHasGravity && mHasGeomagnetic
                && SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic)) {
            // This fills azimuth, pitch and roll in radians. The azimuth at index 0 runs from -pi
            // to pi.
            SensorManager.getOrientation(mRotation, mOrientation);
            float azimuth = (float) Math.toDegrees(mOrientation[0]);
            // Shifts -180..180 into 0..360. For example, -90 becomes 270 and 90 stays 90.
            mListener.onAzimuthChanged((azimuth + 360f) % 360f);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
