package com.velvoro.filter.soda.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;

import com.velvoro.filter.camera_common.camera1.view.CameraViewEx;
import com.velvoro.filter.camera_common.util.FileHelper;
import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class HomeActivityTest extends AppTestCase {

    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void cameraOpensOnFocusAndTheShutterTakesAPicture() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        CameraViewEx cameraView = activity.findViewById(R.id.camera_view);
        cameraView.onTextureSizeChanged(1080, 2340, new SurfaceTexture(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowCamera.getLastOpenedCameraId() == 0);
        // The renderer reports its first frame, as GL would.
        ((CameraViewEx.Listener) ReflectionHelpers.getField(cameraView, "listener")).onFrameRendered();
        shadowOf(Looper.getMainLooper()).idle();

        // The camera's icons are on once it is ready.
        assertTrue(activity.findViewById(R.id.bottom_menu_shutter).isEnabled());
        activity.findViewById(R.id.bottom_menu_shutter).performClick();

        // The picture is filtered and saved into the app's folder.
        File folder = FileHelper.getAppDirectory();
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline && (folder.list() == null || folder.list().length == 0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(20);
        }
        assertEquals(1, folder.list().length);
        assertTrue(folder.list()[0].endsWith(".jpg"));
    }
}
