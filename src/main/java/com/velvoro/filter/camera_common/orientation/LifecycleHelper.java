package com.velvoro.filter.camera_common.orientation;

import android.app.Activity;

import com.velvoro.filter.camera_common.sensor.OrientationSensor;

/**
 * An activity's own orientation source, started and stopped with its lifecycle.
 */
public class LifecycleHelper {

    private OrientationSensor sensor;

    public interface OrientationListener {
        /**
         * degrees is -1 while the device lies flat.
         */
        void onOrientationChanged(Orientation orientation, float degrees);

        void onStateChanged(Orientation orientation, int state);
    }

    public static LifecycleHelper create(Activity activity) {
        LifecycleHelper helper = new LifecycleHelper();
        helper.sensor = new OrientationSensor(activity);
        return helper;
    }

    public void start(OrientationListener listener) {
        sensor.register(listener);
    }

    public void stop() {
        sensor.unregister();
    }
}
