/*
 * Process-wide singleton that turns raw orientation callbacks into a debounced stable orientation.
 * It sends that orientation, with the system auto-rotate flag, to listeners keyed by view id.
 * getInstance creates it lazily and registers a content observer on the accelerometer-rotation
 * setting. Each change to that setting rereads the flag and re-notifies all listeners with the
 * last stable values. destroyListener only unregisters that observer; listeners have to be removed
 * one by one by id.
 */
package com.velvoro.filter.soda.ui.common;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.velvoro.filter.camera_common.orientation.LifecycleHelper;
import com.velvoro.filter.camera_common.orientation.Orientation;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.App;

import java.util.HashMap;
import java.util.Map;

public class RotationObserver implements LifecycleHelper.OrientationListener {

    private static final String TAG = "RotationObserver";

    /**
     * Set on the first getInstance call and never cleared here, so destroyListener leaves this
     * same instance in place.
     */
    private static RotationObserver instance;

    /**
     * At most one listener per view id; adding with an id that is already taken keeps the earlier
     * listener.
     */
    private Map <Integer, RotationListener> listeners = new HashMap <> ();

    /**
     * Both start as LANDING, so a LANDING callback is never reported until some other orientation
     * has become stable first.
     */
    private Orientation currentOrientation = Orientation.LANDING;
    private Orientation stableOrientation = Orientation.LANDING;
    private float stableDegrees = 0;
    /**
     * Number of repeats of currentOrientation after its first sighting; it resets to 0 whenever
     * the orientation changes.
     */
    private int sameOrientationCount = 0;

    private boolean autoRotateEnabled;
    private ContentObserver rotationSettingObserver;

    public interface RotationListener {
        void onOrientationChanged ( Orientation orientation, float degrees, boolean autoRotate);
    }

    public static RotationObserver getInstance () {
        if (instance == null) {
            instance = new RotationObserver ();
            instance.initRotationObserver ();
        }

        return instance;
    }

    /**
     * The passed listener always gets the current stable state at once, even when it was not
     * stored because its id was taken.
     */
    public void addListener ( RotationListener listener, int viewId) {
        if (listener == null) return;
        if (!hasListener ( viewId)) {
            listeners.put ( viewId, listener);
        }
        listener.onOrientationChanged ( stableOrientation, stableDegrees, autoRotateEnabled);
    }

    public boolean removeListener ( int viewId) {
        RotationListener removed = listeners.remove ( viewId);
        return (removed != null);
    }

    private boolean hasListener ( Integer viewId) {
        RotationListener listener = listeners.get ( viewId);
        return (listener != null);
    }

    private void notifyListeners ( Orientation orientation, float degrees) {
        for (Map.Entry <Integer, RotationListener> entry : listeners.entrySet ()) {
            entry.getValue ().onOrientationChanged ( orientation, degrees, autoRotateEnabled);
        }
    }

    //  LifecycleHelper.OrientationListener

    @Override
    public void onOrientationChanged ( Orientation orientation, float degrees) {
        // A value of -1 leaves the counter and all state untouched.
        if (degrees == -1) return;

        if (currentOrientation != orientation) {
            currentOrientation = orientation;
            sameOrientationCount = 0;
        } else {
            sameOrientationCount++;
        }

        // Only report an orientation after it has been seen several times in a row
        if (sameOrientationCount >= 2) {
            // A repeat of the stable orientation is not reported again, so degree changes within
            // the same orientation never reach listeners.
            if (stableOrientation != orientation) {
                stableOrientation = orientation;
                stableDegrees = degrees;
                notifyListeners ( stableOrientation, stableDegrees);
            }
        }
    }

    @Override
    public void onStateChanged ( Orientation orientation, int state) {
        // do nothing
    }

    private void initRotationObserver () {
        autoRotateEnabled = isAutoRotateOn ();
        Logger.info ( TAG, "initRotationObserver: " + autoRotateEnabled);

        // Built on the main handler, so onChange runs on the main looper.
        rotationSettingObserver = new ContentObserver ( App.getMainHandler ()) {
            @Override
            public void onChange ( boolean selfChange, Uri uri) {
                autoRotateEnabled = isAutoRotateOn ();
                notifyListeners ( stableOrientation, stableDegrees);
                Logger.info ( TAG, "onChange: " + autoRotateEnabled);
            }
        };

        // Passing true also delivers changes to descendant URIs of the setting.
        App.getAppContext ().getContentResolver ().registerContentObserver ( Settings.System.getUriFor ( Settings.System.ACCELEROMETER_ROTATION), true, rotationSettingObserver);
    }

    private boolean isAutoRotateOn () {
        // The default of 0 makes a missing setting count as auto-rotate off.
        return Settings.System.getInt ( App.getAppContext ().getContentResolver (), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void destroyListener () {
        if (instance != null) {
            instance.unregisterRotationObserver ( App.getAppContext ());
        } else {
            Logger.error ( TAG, "destroyListener: Failed to unregister RotationObserver !!!");
        }
    }

    /**
     * Does nothing before initRotationObserver has created the observer.
     */
    private void unregisterRotationObserver ( Context context) {
        Logger.debug ( TAG, "unregisterRotationObserver: Thread is " + Thread.currentThread ().getName ());
        if (rotationSettingObserver == null) {
            return;
        }

        context.getContentResolver ().unregisterContentObserver ( rotationSettingObserver);
    }
}
