/*
 * Opens, configures and closes the camera in step with the view's texture events. When the texture
 * reaches a registered size, onTextureSizeChanged reopens the camera and picks preview, picture
 * and crop sizes. It stores those sizes in CameraSettings, starts the preview and reports to its
 * CameraEvents host. A one-shot preview callback marks the first frame and starts continuous
 * focus, and an Rx pipeline pairs each preview start with the next rendered frame. The camera
 * lives in a synchronized wrapper that callers reach through getCameraDevice.
 */
package com.velvoro.filter.camera_common.camera1;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.velvoro.filter.camera_common.GlInfo;
import com.velvoro.filter.camera_common.camera1.focus.FocusListener;
import com.velvoro.filter.camera_common.camera1.focus.FocusManager;
import com.velvoro.filter.camera_common.camera1.view.CameraViewEx;
import com.velvoro.filter.camera_common.util.DisplayUtils;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.camera_common.util.PreviewSizeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviewManager implements Camera.PreviewCallback, CameraViewEx.Listener {

    private static final String TAG = "PreviewManager";

    /**
     * Upper bound on picture sizes; it is used alone when the GL maximum texture size is unknown.
     */
    private static final Size MAX_PREVIEW_SIZE = new Size(5000, 5000);

    private CameraEvents listener;

    private FocusManager focusManager;

    /**
     * Emits once per preview start; it is sampled whenever captureSubject emits.
     */
    private io.reactivex.subjects.PublishSubject<Integer> previewSubject;
    private io.reactivex.subjects.PublishSubject<Integer> captureSubject;

    /**
     * Set by the first preview frame after an open and cleared on open and release; read by
     * canShowPreview.
     */
    private boolean frameReceived = false;

    /**
     * View sizes that onTextureSizeChanged accepts; filled by registerSupportedViewSizes.
     */
    private List<Size> supportedSizes;

    private CameraDeviceWrapper cameraDevice;

    static PreviewManager create(CameraEvents host) {
        PreviewManager instance = new PreviewManager();
        instance.listener = host;
        instance.cameraDevice = new CameraDeviceWrapper();
        instance.supportedSizes = new ArrayList<>();
        instance.focusManager = FocusManager.create();
        instance.previewSubject = io.reactivex.subjects.PublishSubject.create();
        instance.captureSubject = io.reactivex.subjects.PublishSubject.create();
        // sample emits the latest preview value each time a frame is rendered, but only if a new
        // preview value arrived since the last sample. So host.onViewDetached runs on the main
        // thread once per preview start. Errors are dropped.
        instance.previewSubject.sample(instance.captureSubject)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        integer -> host.onViewDetached(),
                        throwable -> {
                        }//ignored

                );

        return instance;
    }

    /**
     * Closes the camera, notifying the host first, and resets focus. Clearing frameReceived makes
     * the next open wait for a new first frame.
     */
    public void release() {
        releaseCamera();
        focusManager.reset();
        frameReceived = false;
    }

    /**
     * Appends three sizes: a square of the display width, a 3:4 size from sizeForRatio, and the
     * full display. On a 1080x2340 display the first and last are 1080x1080 and 1080x2340. Nothing
     * is cleared, so repeated calls add duplicates, which the contains check tolerates.
     */
    public void registerSupportedViewSizes(WindowManager windowManager) {
        Point displaySize = DisplayUtils.getDisplaySize(windowManager);
        supportedSizes.add(new Size(displaySize.x, displaySize.x));
        supportedSizes.add(com.velvoro.filter.camera_common.util.PreviewSizeUtils.sizeForRatio(displaySize.x, displaySize.y, new Size(3, 4)));
        supportedSizes.add(new Size(displaySize.x, displaySize.y));
        for (Size s : supportedSizes) {
            Logger.debug(TAG, "registerSupportedViewSizes: " + s);
        }
    }

    public void setFocusListener(FocusListener listener) {
        focusManager.setFocusListener(listener);
    }

    /**
     * Releases only while canShowPreview holds: a camera is open, the focus manager is not ready
     * and no first frame has arrived. Otherwise the camera stays open here.
     */
    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        if (canShowPreview()) {
            Logger.debug(TAG, "onSurfaceDestroyed: ");
            release();
        }
    }

    @Override
    public void onTextureAvailable(SurfaceTexture texture) {
        Logger.debug(TAG, "onSurfaceCreated: ");
    }

    /**
     * Each accepted size change fully reopens the camera; sizes that were never registered do
     * nothing.
     */
    @Override
    public void onTextureSizeChanged(int width, int height, SurfaceTexture texture) {
        // forbid it to handle if view size not supported
        if (!supportedSizes.contains(new Size(width, height))) {
            return;
        }

        // relaunch camera in case it is already running
        releaseCamera();

        // Read fresh each time, so an id stored by switchCamera takes effect here.
        int cameraId = CameraSettings.getInstance().getCameraId();
        openCamera(cameraId, texture);
        //check open camera success
        if (cameraDevice.getCamera() == null) {
            return;
        }

        // The host applies rotation and exposure now, before the parameters are fetched below, so
        // those parameters already carry the exposure.
        listener.onCameraInstanceCreated(cameraDevice.getCamera(), cameraId);
        // Width and height are swapped before matching against camera sizes, so a 1080x2340
        // texture is searched as 2340x1080.
        Size viewSize = new Size(height, width);

        // set camera parameter after onSurfaceTextureSizeChanged with correct data
        Camera.Parameters parameters = cameraDevice.getCamera().getParameters();
        if (parameters == null) {
            return;
        }

        Size chosenPreviewSize = choosePreviewSize(parameters, viewSize);
        parameters.setPreviewSize(chosenPreviewSize.getWidth(), chosenPreviewSize.getHeight());

        // The picture size is bounded by getCappedMaxSize, which is at most the GL maximum texture
        // size when that size is known.
        Size saveSize = choosePictureSize(parameters, getCappedMaxSize(), viewSize);

        parameters.setPictureSize(saveSize.getWidth(), saveSize.getHeight());
        Size cropSize = calculateCropSize(saveSize, viewSize);

        Logger.debug(TAG, "onSurfaceChanged: viewSize-" + viewSize + "    previewSize-" + chosenPreviewSize + "    saveSize-" + saveSize + "    cropSize-" + cropSize);

        //push calculated sizes
        CameraSettings.getInstance().setPreviewSize(chosenPreviewSize);
        CameraSettings.getInstance().setPictureSize(saveSize);
        CameraSettings.getInstance().setCropSize(cropSize);

        //set JPEG picture format
        parameters.setPictureFormat(ImageFormat.JPEG);
        // All chosen values are applied in one setParameters call before the preview starts.
        cameraDevice.getCamera().setParameters(parameters);

        startPreview();
        // focusManager gets the unswapped texture size. previewSubject.onNext then arms the
        // pipeline that fires onViewDetached at the next rendered frame.
        focusManager.setPreviewSize(width, height);
        previewSubject.onNext(0);

        listener.onPreviewSizeChosen(chosenPreviewSize);
    }

    /**
     * Coordinates go to the focus manager only while a camera is open.
     */
    @Override
    public void onFocusPoint(int x, int y) {
        if (cameraDevice.getCamera() == null) {
            return;
        }
        focusManager.startAutoFocus(cameraDevice, x, y);
    }

    /**
     * Each rendered frame triggers a sample of previewSubject in the pipeline built by create.
     */
    @Override
    public void onFrameRendered() {
        captureSubject.onNext(0);
    }

    // Called for the first preview frame (one-shot callback)
    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        // Drops a callback from a camera that has since been closed or replaced, because the
        // one-shot callback is registered per Camera instance.
        if (cameraDevice.getCamera() == null || camera != cameraDevice.getCamera()) {
            return;
        }

        // Focus is enabled only after real frames arrive; continuous focus then runs on the
        // current device.
        frameReceived = true;
        listener.onFirstFrame();
        focusManager.enable();
        focusManager.startContinuousFocus(cameraDevice);

    }

    /**
     * Ratios are height over width and compared as exact floats. If the closest size's ratio
     * differs and the view's ratio is below that of the largest supported size, the view size is
     * cropped to the largest size's ratio and searched again. For example, a 2340x1080 view has a
     * ratio of about 0.46, below 0.75 for 4000x3000, so it is cropped before the second search.
     * Otherwise the second search repeats the first with the same input.
     */
    private Size choosePreviewSize(Camera.Parameters parameters, Size viewSize) {
        List<Size> supported = toSortedSizes(parameters.getSupportedPreviewSizes());
        Size chosenPreviewSize = com.velvoro.filter.camera_common.util.PreviewSizeUtils.findClosestSize(supported, viewSize);
        float previewAspectRatio = (float) chosenPreviewSize.getHeight() / (float) chosenPreviewSize.getWidth();
        float screenAspectRatio = (float) viewSize.getHeight() / (float) viewSize.getWidth();
        if (previewAspectRatio == screenAspectRatio) {
            return chosenPreviewSize;
        }

        Size maxPreviewSize = com.velvoro.filter.camera_common.util.PreviewSizeUtils.getMaxSize(supported);
        float maxPreviewAspectRatio = (float) maxPreviewSize.getHeight() / (float) maxPreviewSize.getWidth();
        if (screenAspectRatio < maxPreviewAspectRatio) {
            viewSize = com.velvoro.filter.camera_common.util.PreviewSizeUtils.cropToAspectRatio(viewSize, maxPreviewSize);
        }
        supported = toSortedSizes(parameters.getSupportedPreviewSizes());
        chosenPreviewSize = com.velvoro.filter.camera_common.util.PreviewSizeUtils.findClosestSize(supported, viewSize);
        return chosenPreviewSize;
    }

    /**
     * Keeps sizes that fit within maxPreviewSize in both dimensions; when none fit, all supported
     * sizes are used. The closest match is then found with tolerance 5.
     */
    private Size choosePictureSize(Camera.Parameters parameters,
                                   Size maxPreviewSize, Size viewSize) {
        List<Size> supported = toSortedSizes(parameters.getSupportedPictureSizes());
        List<Size> filtered = new ArrayList<>();
        for (Size size : supported) {
            if (size.getWidth() <= maxPreviewSize.getWidth() && size.getHeight() <= maxPreviewSize.getHeight()) {
                filtered.add(size);
            }
        }
        supported = filtered.size() == 0 ? supported : filtered;
        return com.velvoro.filter.camera_common.util.PreviewSizeUtils.findClosestSizeWithTolerance(supported, viewSize, 5);
    }

    /**
     * Crops the picture size to the view's aspect ratio, then rounds each odd dimension up to
     * even; for example, 1081x607 becomes 1082x608.
     */
    private Size calculateCropSize(Size saveSize, Size viewSize) {
        Size cropSize = com.velvoro.filter.camera_common.util.PreviewSizeUtils.cropToAspectRatio(saveSize, viewSize);
        int cropWidth = cropSize.getWidth();
        int cropHeight = cropSize.getHeight();
        if (cropWidth % 2 == 1) {
            cropWidth++;
        }
        if (cropHeight % 2 == 1) {
            cropHeight++;
        }
        return new Size(cropWidth, cropHeight);
    }

    /**
     * Uses 5000x5000 when GlInfo.maxTextureSize is 0, and otherwise the smaller of 5000 and that
     * limit on each side. A limit of 4096 gives 4096x4096, and 8192 gives 5000x5000.
     */
    private Size getCappedMaxSize() {
        int width = GlInfo.maxTextureSize == 0 ? MAX_PREVIEW_SIZE.getWidth()
                : Math.min(MAX_PREVIEW_SIZE.getWidth(), GlInfo.maxTextureSize);

        int height = GlInfo.maxTextureSize == 0 ? MAX_PREVIEW_SIZE.getHeight()
                : Math.min(MAX_PREVIEW_SIZE.getHeight(), GlInfo.maxTextureSize);

        return new Size(width, height);
    }

    /**
     * Converts camera sizes to android.util.Size for PreviewSizeUtils and sorts them with its
     * ascending comparator.
     */
    private List<Size> toSortedSizes(List<Camera.Size> supportedSizes) {
        List<Size> sizes = new ArrayList<>();
        for (Camera.Size supportedSize : supportedSizes) {
            Size s = new Size(supportedSize.width, supportedSize.height);
            sizes.add(s);
        }
        Collections.sort(sizes, PreviewSizeUtils.SizeComparators.ASCENDING);
        return sizes;
    }

    /**
     * On any failure it notifies the listener and releases the camera. The caller checks getCamera()
     * for null to detect this.
     */
    private void openCamera(int cameraId, SurfaceTexture surface) {
        try {
            // Camera.open throws RuntimeException when the camera cannot be opened. If it returns
            // null, the next line throws NullPointerException, which the first catch handles.
            cameraDevice.setCamera(Camera.open(cameraId));

            cameraDevice.getCamera().setPreviewTexture(surface);

            // A one-shot callback delivers only the first frame to onPreviewFrame. frameReceived
            // is reset with it so that canShowPreview sees a fresh open.
            cameraDevice.getCamera().setOneShotPreviewCallback(this);
            frameReceived = false;
        } catch (IOException | NullPointerException exception) {
            exception.printStackTrace();
            listener.onCameraOpenFailed("Error from onSurfaceCreated.");
            cameraDevice.release();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            listener.onCameraOpenFailed(ex.getMessage());
            cameraDevice.release();
        }
    }

    /**
     * A start failure is reported as an open failure. The camera is not released here, so it stays
     * open until the next release.
     */
    private void startPreview() {
        try {
            if (cameraDevice.getCamera() == null) {
                return;
            }
            cameraDevice.getCamera().startPreview();
        } catch (RuntimeException ex) {
            listener.onCameraOpenFailed(ex.getMessage());
        }
    }

    /**
     * The host is told before release, while the camera is still open; nothing is reported when no
     * camera is open.
     */
    private synchronized void releaseCamera() {
        if (cameraDevice.getCamera() != null) {
            listener.onCameraClosing();
            cameraDevice.release();
        }
    }

    /**
     * Always returns the same wrapper, never null; callers use isReleased to check for an open
     * camera.
     */
    synchronized CameraDevice getCameraDevice() {
        return cameraDevice;
    }

    private boolean canShowPreview() {
        return cameraDevice.getCamera() != null && !focusManager.isReady() && !frameReceived;
    }

    /**
     * Each method locks the wrapper, so release cannot interleave with an operation. Operations
     * catch RuntimeException, print it and return false or null. After release, the null camera
     * throws NullPointerException inside the try, so later calls fail the same way instead of
     * throwing.
     */
    private static class CameraDeviceWrapper implements CameraDevice {

        private Camera camera;

        /**
         * Does nothing when already released, so repeated calls are harmless.
         */
        private synchronized void release() {
            if (camera == null) {
                return;
            }
            camera.release();
            camera = null;
        }

        private synchronized void setCamera(Camera camera) {
            this.camera = camera;
        }

        private synchronized Camera getCamera() {
            return camera;
        }

        @Override
        public synchronized boolean isReleased() {
            return camera == null;
        }


        @Override
        public synchronized Camera.Parameters getParameters() {
            try {
                return camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public synchronized boolean setParameters(Camera.Parameters params) {
            try {
                camera.setParameters(params);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public synchronized boolean enableShutterSound(boolean enable) {
            try {
                camera.enableShutterSound(enable);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public synchronized boolean takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
            try {
                camera.takePicture(shutter, raw, jpg);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public synchronized boolean setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback) {
            try {
                camera.setAutoFocusMoveCallback(callback);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public synchronized boolean autoFocus(Camera.AutoFocusCallback callback) {
            try {
                camera.autoFocus(callback);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public synchronized boolean cancelAutoFocus() {
            try {
                camera.cancelAutoFocus();
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * For each open, the order is onCameraInstanceCreated, then onPreviewSizeChosen after the
     * preview starts, then onFirstFrame. onCameraClosing precedes every release of an open camera,
     * and onViewDetached comes from the sampling pipeline.
     */
    public interface CameraEvents {
        void onCameraOpenFailed(String message);

        void onCameraInstanceCreated(Camera camera, int cameraId);

        void onCameraClosing();

        void onFirstFrame();

        void onViewDetached();

        void onPreviewSizeChosen(Size size);
    }
}
