/*
 * Resets the app's process-wide singletons around every Robolectric test, so each test runs as if
 * in a fresh process. Before each test, startProcess gives the filter mark store a new instance
 * bound to the current App. It also empties the photo controller in place, so the photo strip and
 * App share that one object. After each test, endProcess nulls or replaces the remaining statics.
 * renew keeps held objects the same while resetting their contents, and waitFor lets tests pump
 * the main looper while other threads finish.
 */
package com.velvoro.filter.soda;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvoro.filter.camera_common.camera1.CameraSettings;
import com.velvoro.filter.camera_common.media.album.AlbumManager;
import com.velvoro.filter.camera_common.sensor.OrientationSensor;
import com.velvoro.filter.soda.bitmap.PhotoSaver;
import com.velvoro.filter.soda.ui.common.RotationObserver;
import com.velvoro.filter.soda.ui.filter.menu.presenter.PhotoFilterMenuPresenter;
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Robolectric starts a new App for every test but keeps the classes, so the singletons that a
 * process would hold once are dropped after each test, as when the process ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The filter mark store is built when its class loads, with the context of the App of that
     * time: each new App gets its own, set up as App.onCreate sets it up.
     */
    @Before
    public void startProcess() {
        // Set before init so that getInstance on the next line returns this new instance, not one
        // bound to an earlier App.
        ReflectionHelpers.setStaticField(com.velvoro.filter.soda.model.FilterManager.class, "instance",
                ReflectionHelpers.callConstructor(com.velvoro.filter.soda.model.FilterManager.class));
        com.velvoro.filter.soda.model.FilterManager.getInstance().init(App.getAppContext());
        // The photo strip keeps the photo controller of its class's load: that one, emptied, is
        // the controller of each new App.
        PhotoEditCallbacks held = ReflectionHelpers.getStaticField(PhotoFilterMenuPresenter.class, "photoCallbacks");
        // Emptied in place rather than replaced, because the presenter's static still refers to
        // this object; handing the same object to App makes both statics agree.
        renew(held, new PhotoEditCallbacks());
        ReflectionHelpers.setStaticField(App.class, "photoController", held);
    }

    /**
     * A singleton that its class holds for good starts again as a new one.
     */
    private static void renew(Object held, Object fresh) {
        // getDeclaredFields lists only the fields of held's own class, so inherited fields keep
        // their values; fresh must have every such field, since each name is read from it.
        for (Field field : held.getClass().getDeclaredFields()) {
            // Static fields are skipped, because they belong to the class as a whole, not to this
            // one object.
            if (!Modifier.isStatic(field.getModifiers())) {
                ReflectionHelpers.setField(held, field.getName(), ReflectionHelpers.getField(fresh, field.getName()));
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, for up to five seconds of work on other
     * threads.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(5_000, condition);
    }

    /**
     * Runs the main looper until the condition holds, for up to that many milliseconds.
     */
    protected static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once; 5000 ms gives at most 100 rounds of 50 ms. On timeout the loop just ends without
        // failing, so the caller must assert the condition itself.
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 50) {
            Thread.sleep(50);
            // Idling after each sleep runs whatever other threads posted to the main thread
            // meanwhile.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void endProcess() {
        for (String field : new String[] {"cameraSettings", "userAgreements", "cameraController",
                "photoController", "locationHelper", "appUpdateManager", "rotationObserver", "mainHandler", "versionName"}) {
            ReflectionHelpers.setStaticField(App.class, field, null);
        }
        for (String field : new String[] {"template", "homeInstance", "photoInstance"}) {
            ReflectionHelpers.setStaticField(com.velvoro.filter.soda.data.repository.FilterManager.class, field, null);
        }
        // A new, uninitialised instance rather than null; startProcess calls init on it with the
        // next App's context.
        ReflectionHelpers.setStaticField(com.velvoro.filter.soda.model.FilterManager.class, "instance",
                ReflectionHelpers.callConstructor(com.velvoro.filter.soda.model.FilterManager.class));
        ReflectionHelpers.setStaticField(AppForegroundMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(RotationObserver.class, "instance", null);
        ReflectionHelpers.setStaticField(AlbumManager.class, "instance", null);
        ReflectionHelpers.setStaticField(OrientationSensor.class, "instance", null);
        ReflectionHelpers.setStaticField(PhotoSaver.class, "instance", null);
        // Renewed in place because getInstance hands back the object the class keeps, and that
        // object stays the same.
        renew(ReflectionHelpers.callStaticMethod(CameraSettings.class, "getInstance"),
                ReflectionHelpers.callConstructor(CameraSettings.class));
    }
}
