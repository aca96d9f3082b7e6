/*
 * Feeds texture sizes to PreviewManager and checks the preview, picture and crop sizes and the
 * focus areas it sets on the camera. setUp registers the display's view sizes from the window
 * manager. It also registers a CameraEvents recorder that keeps the opened camera and the chosen
 * preview size, and rewrites the camera's size, focus mode and focus area lists through raw
 * parameter strings. A null camera after a size report means no camera reached
 * onCameraInstanceCreated. The refusing shadow keeps its own reference, so that camera can still
 * be checked for release.
 */
package com.velvoro.filter.camera_common.camera1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Size;
import android.view.WindowManager;

import com.velvoro.filter.soda.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;

/**
 * A 1080x2340 display (360x780 dp at xxhdpi) with a camera whose size lists the host sets on open.
 */
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class PreviewManagerTest extends AppTestCase {

    private Camera camera;
    private Size chosenPreviewSize;
    private PreviewManager previewManager;

    @Before
    public void setUp() {
        previewManager = PreviewManager.create(new PreviewManager.CameraEvents() {
            @Override
            public void onCameraOpenFailed(String message) {
            }

            @Override
            public void onCameraInstanceCreated(Camera opened, int cameraId) {
                camera = opened;
                Camera.Parameters parameters = opened.getParameters();
                // The picture sizes include 2340x1080, the full-screen view's exact ratio, and the
                // odd-sided 1456x1081 near 4:3, covering the two crop cases.
                parameters.set("preview-size-values", "640x480,1280x720,1920x1080");
                parameters.set("picture-size-values", "640x480,1456x1081,1920x1080,2340x1080,4000x3000");
                parameters.set("focus-mode-values", "auto,continuous-picture");
                // One allowed focus area, with auto among the focus modes, lets the tap test set
                // an auto-focus area and read it back.
                parameters.set("max-num-focus-areas", "1");
                opened.setParameters(parameters);
            }

            @Override
            public void onCameraClosing() {
            }

            @Override
            public void onFirstFrame() {
            }

            @Override
            public void onViewDetached() {
            }

            @Override
            public void onPreviewSizeChosen(Size size) {
                chosenPreviewSize = size;
            }
        });
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        previewManager.registerSupportedViewSizes(windowManager);
    }

    @Test
    public void fullScreenViewCropsToTheLargestPreviewRatioAndPicksPictureAndCrop() {
        // Width 1080 by height 2340 is the portrait full screen, which the camera side treats as
        // 2340x1080.
        previewManager.onTextureSizeChanged(1080, 2340, new SurfaceTexture(1));

        // The 2340x1080 view is wider than 16:9, so it is cropped to 1920x1080 before the search.
        assertEquals(new Size(1920, 1080), chosenPreviewSize);
        Camera.Size preview = camera.getParameters().getPreviewSize();
        // 16:9 is the widest preview ratio offered, and 1080 × 16 / 9 = 1920 keeps the full
        // height.
        assertEquals(1920, preview.width);
        // The picture of the view's ratio wins; its crop to the view's ratio is itself.
        Camera.Size picture = camera.getParameters().getPictureSize();
        assertEquals(2340, picture.width);
        assertEquals(1080, picture.height);
        assertEquals(new Size(2340, 1080), CameraSettings.getInstance().getCropSize());
    }

    @Test
    public void threeByFourViewTakesTheClosestSizesAndAnEvenCrop() {
        // This is a 3:4 portrait view, which the camera side sees as 1440x1080, that is 4:3.
        previewManager.onTextureSizeChanged(1080, 1440, new SurfaceTexture(1));

        // 1920x1080 is nearest to the 1440x1080 view and the view is not wider than it: no crop.
        assertEquals(new Size(1920, 1080), chosenPreviewSize);
        // Only the pictures within 5% of 4:3 compete; 1456x1081 is the nearest of them.
        Camera.Size picture = camera.getParameters().getPictureSize();
        // Within 5% of 1.333 are 640x480, 1456x1081 (1.347) and 4000x3000, while 1920x1080 (1.78)
        // and 2340x1080 (2.17) fall outside.
        assertEquals(new Size(1456, 1081), new Size(picture.width, picture.height));
        // Trimmed to 4:3 that is 1441x1081, and both odd sides round up.
        assertEquals(new Size(1442, 1082), CameraSettings.getInstance().getCropSize());
    }

    /**
     * A camera that cannot take the view's surface.
     */
    @Implements(Camera.class)
    public static class CameraRefusingTheSurface extends ShadowCamera {
        static Camera refused;
        @RealObject private Camera camera;

        @Implementation
        protected void setPreviewTexture(SurfaceTexture texture) throws IOException {
            // The camera is kept before the throw, because the recorder never receives it when the
            // surface is refused.
            refused = camera;
            throw new IOException("no surface");
        }
    }

    @Test
    @Config(shadows = CameraRefusingTheSurface.class)
    public void cameraThatCannotTakeTheSurfaceIsReleased() {
        previewManager.onTextureSizeChanged(1080, 2340, new SurfaceTexture(1));

        assertNull(camera);
        assertTrue(((ShadowCamera) Shadow.extract(CameraRefusingTheSurface.refused)).isReleased());
    }

    @Test
    public void unregisteredViewSizeOpensNoCamera() {
        // 500x500 is not among the sizes registered in setUp, so no camera opens and no preview
        // size is chosen.
        previewManager.onTextureSizeChanged(500, 500, new SurfaceTexture(1));

        assertNull(camera);
        assertNull(chosenPreviewSize);
    }

    @Test
    public void tapFocusesOnAnAreaRotatedIntoCameraSpace() {
        previewManager.onTextureSizeChanged(1080, 2340, new SurfaceTexture(1));
        previewManager.onPreviewFrame(new byte[0], camera);

        // The centre maps to the centre of the -1000..1000 area space.
        previewManager.onFocusPoint(540, 1170);
        assertEquals(new Rect(-100, -100, 100, 100), camera.getParameters().getFocusAreas().get(0).rect);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());

        // The top-left corner is rotated by 270 degrees to the bottom-left, clamped to the edges.
        previewManager.onFocusPoint(0, 0);
        // A 200x200 box centred on the mapped corner, at -1000 by 1000, is clipped by the range to
        // 100x100.
        assertEquals(new Rect(-1000, 900, -900, 1000), camera.getParameters().getFocusAreas().get(0).rect);
    }
}
