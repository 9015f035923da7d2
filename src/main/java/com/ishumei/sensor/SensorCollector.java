/*
 * Gathers device sensor data through a lazily created singleton that holds the system
 * SensorManager and three inner collectors, for orientation, ambient light and gravity. Each
 * collector wraps a SensorEventListener that stores the newest reading in its fields. Once a
 * complete reading is held, it wakes threads waiting on that listener object, releases one
 * registration for each queued entry in its listeners list and resets its ready flags. A release
 * lowers a registration count and unregisters the listener only when that count reaches zero.
 */
package com.ishumei.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ishumei.common.ContextHolder;
import com.ishumei.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collect sensor data.
 */
public final class SensorCollector {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile SensorCollector sInstance;
    /**
     * Stays null when no application context is held. LightSensor and GravitySensor have no field
     * of this name, so they read and fill this one.
     */
    SensorManager sensorManager = null;

    public final GravitySensor gravitySensor;
    public final LightSensor lightSensor;
    public final GyroSensor gyroSensor;

    private SensorCollector() {
        if (ContextHolder.appContext != null) {
            // Set before the inner sensors are built, so LightSensor and GravitySensor find it
            // already present and skip their own lookup.
            sensorManager = (SensorManager) ContextHolder.appContext
                    .getSystemService(Context.SENSOR_SERVICE);
        }

        gyroSensor = new GyroSensor(ContextHolder.appContext);
        lightSensor = new LightSensor(ContextHolder.appContext);
        gravitySensor = new GravitySensor(ContextHolder.appContext);
    }

    public static SensorCollector getInstance() {
        if (sInstance == null) {
            synchronized (SensorCollector.class) {
                if (sInstance == null) {
                    sInstance = new SensorCollector();
                }
            }
        }
        return sInstance;
    }

    /**
     * Lists every sensor as "type,vendor".
     *
     * @return List of string
     */
    public final List<String> getSensorDescriptions() {
        List<String> sensorDescriptions = new ArrayList<>();

        // If sensorManager is null, the NullPointerException is caught and an empty list is
        // returned. A failure partway through keeps the entries added so far.
        try {
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            for (Sensor sensor : sensors) {
                // An accelerometer, type 1, gives "1," followed by its vendor name.
                sensorDescriptions.add(sensor.getType() + "," + sensor.getVendor());
            }
        } catch (Exception e) {
            Logger.debug("Sensor", "Get sensor info error", e);
        }

        return sensorDescriptions;
    }

    /**
     * Orientation derived from the accelerometer and magnetic field sensors.
     */
    public final class GyroSensor {

        private final String tag = "Sensor-Gyro";
        private SensorEventListener listener;
        /**
         * Each unregister call lowers this by one, and the listener is removed from the manager
         * only when it reaches exactly zero.
         */
        int registerCount = 0;
        /**
         * Set only when both inputs were present and the rotation matrix succeeded. The finally
         * block uses it to decide whether to notify and reset.
         */
        volatile boolean hasOrientation = false;
        volatile boolean hasAccel = false;
        volatile boolean hasMagnetic = false;
        float azimuth = 0;
        float pitch = 0;
        float roll = 0;
        /**
         * Replaced by the event's own values array, not copied into.
         */
        float[] accelValues = new float[3];
        float[] magneticValues = new float[3];
        /**
         * Shadows the outer field and is filled only when the constructor receives a non-null
         * context.
         */
        SensorManager sensorManager = null;
        ArrayList<Boolean> pendingFlags = new ArrayList<>(2);
        /**
         * Entries are never read. Each one only causes one release when an orientation is ready.
         */
        ArrayList<Object> listeners = new ArrayList<>(2);

        public GyroSensor(Context context) {
            listener = new SensorEventListener() {
                @Override
                public final void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @Override
                public final void onSensorChanged(SensorEvent event) {
                    Logger.debug(tag, "onSensorChanged begin");
                    try {
                        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                            magneticValues = event.values;
                            hasMagnetic = true;
                        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                            accelValues = event.values;
                            hasAccel = true;
                        }

                        // The rotation matrix needs both a gravity vector and a geomagnetic
                        // vector, so nothing is computed until each sensor has reported since the
                        // last reset.
                        if (hasAccel && hasMagnetic) {
                            float[] values = new float[3];
                            float[] R = new float[9];
                            // On false the method returns, but finally still runs. Since
                            // hasOrientation is false, both input flags stay set and the next
                            // event retries with the newest pair.
                            if (!SensorManager.getRotationMatrix(R, null, accelValues, magneticValues)) {
                                return;
                            }
                            SensorManager.getOrientation(R, values);
                            // getOrientation yields radians, so a value of π/2 becomes an azimuth
                            // of 90.
                            azimuth = (float) Math.toDegrees(values[0]);
                            pitch = (float) Math.toDegrees(values[1]);
                            roll = (float) Math.toDegrees(values[2]);
                            hasOrientation = true;
                            Logger.debug(tag, azimuth + " " + pitch + " " + roll);
                        }
                    } catch (Exception e) {
                        Logger.error(tag, "gyro onSensorChanged failed: " + e.getMessage());
                    } finally {
                        // Here this is the anonymous listener, so waiters must wait on the
                        // listener object. notifyListeners separately locks the GyroSensor.
                        synchronized (this) {
                            if (hasOrientation) {
                                Logger.debug(tag, "notifyAll");
                                this.notifyAll();
                                notifyListeners();
                                // Clearing both flags makes the next orientation wait for a fresh
                                // reading from each sensor.
                                hasMagnetic = false;
                                hasAccel = false;
                                hasOrientation = false;
                            }
                        }
                    }
                }
            };

            if (context != null) {
                try {
                    sensorManager = (SensorManager) context
                            .getSystemService(Context.SENSOR_SERVICE);
                } catch (Exception e) {
                    Logger.error(tag, "get SENSOR_SERVICE failed: " + e.getMessage());
                }
            }
        }

        private synchronized void release() {
            unregister();
        }

        /**
         * Does nothing when sensorManager is null. With a count of 2, the first call leaves the
         * listener registered at 1 and the second unregisters it at 0.
         */
        private synchronized void unregister() {
            try {
                if (sensorManager != null) {
                    registerCount--;
                    Logger.debug(tag, "registerSuccessedCount-1 = " + registerCount);

                    if (registerCount == 0) {
                        sensorManager.unregisterListener(listener);
                        Logger.debug(tag, "unregisterListener");
                    }
                }
            } catch (Exception e) {
                Logger.error(tag, "gyro unregister failed: " + e.getMessage());
            }
        }

        /**
         * Each queued entry costs one release, so two entries lower registerCount by two. The list
         * is then emptied so the entries are not released again on the next reading.
         */
        final synchronized void notifyListeners() {
            for (Object listener : listeners) {
                Logger.debug(tag, "onUpdate begin");
                release();
            }
            listeners.clear();
        }
    }

    /**
     * Ambient light sensor.
     */
    public final class LightSensor {

        private final String tag = "Sensor-Light";
        private SensorEventListener listener;
        int registerCount = 0;
        /**
         * Entries are never read. Each one triggers one release when a lux value arrives.
         */
        List<Object> listeners = new ArrayList<>(2);
        volatile boolean hasValue = false;
        float lux = 0;

        public LightSensor(Context context) {
            listener = new SensorEventListener() {
                @Override
                public final void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @Override
                public final void onSensorChanged(SensorEvent event) {
                    Logger.debug(tag, "onSensorChanged begin");
                    try {
                        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                            // Guards against an empty values array before reading the single lux
                            // value.
                            if (event.values.length > 0) {
                                float cur = event.values[0];
                                lux = cur;

                                hasValue = true;
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(tag, "onSensorChanged failed: " + e.getMessage());
                    } finally {
                        // Locks and notifies the anonymous listener, not the LightSensor. The
                        // unused values array only wraps the current lux.
                        synchronized (this) {
                            if (hasValue) {
                                Logger.debug(tag, "notifyAll");
                                this.notifyAll();
                                float[] values = new float[]{lux};
                                notifyListeners();
                                // Reset so the next notification needs a new light event.
                                hasValue = false;
                            }
                        }
                    }
                }
            };

            try {
                // Refers to SensorCollector's field, which is null only when there was no
                // application context. The context passed here is then also null, and the
                // resulting exception is caught and logged.
                if (sensorManager == null) {
                    sensorManager = (SensorManager) context
                            .getSystemService(Context.SENSOR_SERVICE);
                }
            } catch (Exception e) {
                Logger.error(tag, "get SENSOR_SERVICE failed: " + e.getMessage());
            }
        }

        private synchronized void release() {

            unregister();
        }

        /**
         * Same counting rule as the other collectors: decrement, then unregister only at exactly
         * zero.
         */
        private synchronized void unregister() {
            try {
                if (sensorManager != null) {
                    registerCount--;
                    Logger.debug(tag, "registerSuccessedCount-1 = " + registerCount);
                    if (registerCount == 0) {
                        sensorManager.unregisterListener(listener);

                        Logger.debug(tag, "unregisterListener");
                    }
                }
            } catch (Exception e) {
                Logger.error(tag, "unregister failed: " + e.getMessage());
            }

        }

        /**
         * Releases once per queued entry, then clears the list so no entry is released twice.
         */
        final synchronized void notifyListeners() {
            for (Object item : listeners) {
                Logger.debug(tag, "onUpdate begin");
                release();
            }
            listeners.clear();
        }

    }

    /**
     * Gravity sensor.
     */
    public final class GravitySensor {
        private final String tag = "Sensor-Gravity";
        private SensorEventListener listener;
        int registerCount = 0;
        /**
         * Entries are never read. Each one triggers one release when a gravity reading arrives.
         */
        List<Object> listeners = new ArrayList<>(2);
        volatile boolean hasValues = false;
        float gravityX = 0;
        float gravityY = 0;
        float gravityZ = 0;

        public GravitySensor(Context context) {
            this.listener = new SensorEventListener() {
                @Override
                public final void onSensorChanged(SensorEvent event) {
                    Logger.debug(tag, "onSensorChanged begin");

                    try {
                        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                            // All three axes are required, so a shorter array leaves hasValues
                            // false and nothing is notified.
                            if (event.values.length > 2) {
                                gravityX = event.values[0];
                                gravityY = event.values[1];
                                gravityZ = event.values[2];
                                hasValues = true;
                            }

                        }
                    } catch (Exception e) {
                        Logger.error(tag, "onSensorChanged failed: " + e.getMessage());
                    } finally {
                        // Locks the listener object, the one other threads would wait on. The
                        // outer GravitySensor is reached through GravitySensor.this.
                        synchronized (this) {
                            if (hasValues) {
                                Logger.debug(tag, "notifyAll");
                                this.notifyAll();
                                float[] values = new float[]{GravitySensor.this.gravityX, GravitySensor.this.gravityY, GravitySensor.this.gravityZ};
                                GravitySensor.this.notifyListeners();
                                hasValues = false;
                            }
                        }
                    }
                }

                @Override
                public final void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };

            try {
                // Shares SensorCollector's field, so the lookup runs only when it is still null.
                // In that case the null context throws, and the exception is logged.
                if (sensorManager == null) {
                    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                }
            } catch (Exception e) {
                Logger.error(tag, "get SENSOR_SERVICE failed: " + e.getMessage());
            }

        }

        private synchronized void release() {
            this.unregister();
        }

        /**
         * A null manager skips the decrement entirely. Otherwise the listener is removed only when
         * the count lands on zero.
         */
        private synchronized void unregister() {
            try {
                if (sensorManager != null) {
                    registerCount--;
                    Logger.debug(tag, "registerSuccessedCount-1 = " + registerCount);
                    if (registerCount == 0) {
                        sensorManager.unregisterListener(this.listener);
                        Logger.debug(tag, "unregisterListener");
                    }
                }
            } catch (Exception e) {
                Logger.error(tag, "unregister failed: " + e.getMessage());
            }

        }

        /**
         * Walks the queue with an explicit iterator, releasing once per entry, and clears it
         * afterwards so each entry is released once.
         */
        final synchronized void notifyListeners() {
            Iterator<Object> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                iterator.next();
                Logger.debug(tag, "onUpdate begin");
                this.release();
            }
            listeners.clear();
        }
    }
}
