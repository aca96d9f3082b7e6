package com.velvoro.filter.camera_common.sensor;

import android.content.Context;
import android.view.OrientationEventListener;

import com.velvoro.filter.camera_common.orientation.LifecycleHelper;
import com.velvoro.filter.camera_common.orientation.Orientation;

/**
 * Feeds the device's orientation to one listener at a time while registered.
 */
public class OrientationSensor {

    private static OrientationSensor instance;

    private final OrientationEventListener eventListener;
    private LifecycleHelper.OrientationListener listener;

    public static OrientationSensor getInstance(Context context) {
        if (instance == null) {
            instance = new OrientationSensor(context.getApplicationContext());
        }
        return instance;
    }

    public OrientationSensor(Context context) {
        eventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (listener != null) {
                    listener.onOrientationChanged(Orientation.fromDegrees(degrees), degrees);
                }
            }
        };
    }

    public void register(LifecycleHelper.OrientationListener listener) {
        this.listener = listener;
        eventListener.enable();
    }

    public void unregister() {
        eventListener.disable();
        listener = null;
    }
}
