/*
 * Checks how CameraController maps its 0..100 exposure setting onto the camera's exposure
 * compensation. setUp registers one back camera with ShadowCamera and starts a controller on a
 * CameraViewEx with empty listener callbacks and CameraState(0, 50). It then reports a 1080x2340
 * texture so the camera opens, and takes the CameraDevice out of the controller's preview manager.
 * The first test walks the default range; the second narrows the range to nothing and expects the
 * stored setting to stay at its starting 50.
 */
package com.velvoro.filter.camera_common.camera1;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.WindowManager;

import com.velvoro.filter.camera_common.camera1.view.CameraViewEx;

import com.velvoro.filter.soda.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * 360x780 dp at xxhdpi, three pixels per dp, is 1080x2340 pixels, which is the texture size
 * reported in setUp.
 */
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CameraControllerTest extends AppTestCase {

    private CameraController controller;
    private CameraDevice device;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Context context = RuntimeEnvironment.getApplication();
        CameraViewEx view = new CameraViewEx(context, null);
        controller = CameraController.create(view, (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        controller.start(new CameraController.CameraListener() {
            @Override
            public void onCameraReady() {
            }

            @Override
            public void onCameraError(String message) {
            }

            @Override
            public void onCameraSessionEnded() {
            }

            @Override
            public void onCameraReleased() {
            }
        }, new CameraState(0, 50), null);
        // The renderer reports the full-screen surface, which opens the camera.
        view.onTextureSizeChanged(1080, 2340, new SurfaceTexture(1));
        // The field is read by name through reflection, so renaming previewManager breaks this
        // set-up at run time, not at compile time.
        PreviewManager previewManager = ReflectionHelpers.getField(controller, "previewManager");
        device = previewManager.getCameraDevice();
    }

    @Test
    public void exposureMapsOntoTheCameraCompensationRange() {
        // The default camera offers -6..6: 50 is zero, 100 the top, 0 the bottom.
        assertEquals(0, device.getParameters().getExposureCompensation());
        controller.setExposure(100);
        assertEquals(6, device.getParameters().getExposureCompensation());
        controller.setExposure(0);
        assertEquals(-6, device.getParameters().getExposureCompensation());
        // 75 is halfway from 50 to 100, so it gives half of 6, which is 3, while the setting
        // itself keeps 75.
        controller.setExposure(75);
        assertEquals(3, device.getParameters().getExposureCompensation());
        assertEquals(75, controller.getSettings().getExposure());
    }

    @Test
    public void cameraWithoutCompensationKeepsTheStoredExposure() {
        Camera.Parameters parameters = device.getParameters();
        parameters.set("min-exposure-compensation", "0");
        parameters.set("max-exposure-compensation", "0");
        // A minimum and maximum of 0 is how Camera.Parameters reports that exposure compensation
        // is unsupported.
        device.setParameters(parameters);

        controller.setExposure(90);

        assertEquals(50, controller.getSettings().getExposure());
        assertEquals(0, device.getParameters().getExposureCompensation());
    }
}
