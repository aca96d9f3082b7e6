/*
 * Computes three preview rectangles from the screen size and uses the camera view's top and bottom
 * masks to switch between them. The rectangles are a 3:4 area at the top, a square centered in
 * that area, and the full screen. initialize must run before setAspectRatio, because the
 * rectangles are null until then. A ratio change starts both mask animations, gives the end action
 * to each, and the end action applies the new preview rectangle and focus area.
 */
package com.velvoro.filter.soda.ui.home.camera.preview;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.camera_common.util.PreviewSizeUtils;
import com.velvoro.filter.soda.settings.CameraSettings;
import com.velvoro.filter.soda.ui.home.camera.CameraView;

public class AspectRatioController {

    private static final String TAG = "AspectRatioController";

    private Rect squareRect;
    private Rect ratio34Rect;
    private Rect fullRect;

    private CameraView cameraView;

    public static AspectRatioController create(CameraView cameraView) {
        AspectRatioController controller = new AspectRatioController();
        controller.cameraView = cameraView;
        return controller;
    }

    /**
     * rectTop is half of the 3:4 height left over after a screen-width square. For example, if
     * sizeForRatio returns height 1440 for width 1080, then rectTop = 180, the square is (0, 180,
     * 1080, 1260) and the 3:4 rectangle is (0, 0, 1080, 1440).
     */
    public void initialize(Point screenSize) {
        Size size_3_4 = PreviewSizeUtils.sizeForRatio(screenSize.x, screenSize.y, new Size(3, 4));
        int rectHeight = size_3_4.getHeight();
        // Offset of the centered square inside the 3:4 area
        int rectTop = (rectHeight - screenSize.x) / 2;

        this.squareRect = new Rect(0, rectTop, screenSize.x, rectHeight - rectTop);
        this.ratio34Rect = new Rect(0, 0, screenSize.x, rectHeight);
        this.fullRect = new Rect(0, 0, screenSize.x, screenSize.y);

        // The top mask is given height rectTop and moved up by its own height. The bottom mask
        // starts at the square's bottom edge and is moved to the screen's bottom. Neither move is
        // animated, so the screen starts unmasked.
        cameraView.setTopMaskHeight(rectTop);
        cameraView.moveTopMask(-rectTop, false, null, null);
        cameraView.setBottomMaskY(rectHeight - rectTop);
        cameraView.moveBottomMask(screenSize.y, false, null, null);

        Logger.log(TAG, "initialize: "
            + "\nscreen1_1 - " + this.squareRect
            + "\nscreen3_4 - " + this.ratio34Rect
            + "\nscreenFull - " + this.fullRect
            + "\nCENTER_1_1 - (" + this.squareRect.exactCenterX() + ", " + this.squareRect.exactCenterY() + ")"
            + "\nCENTER_3_4 - (" + this.ratio34Rect.exactCenterX() + ", " + this.ratio34Rect.exactCenterY() + ")"
            + "\n");
    }

    public void setAspectRatio(CameraSettings.AspectRatio value) {
        applyAspectRatio(value);
    }

    private void applyAspectRatio(CameraSettings.AspectRatio aspectRatio) {

        // Gives the same value as in initialize, because the square's height is the 3:4 height
        // minus twice that offset.
        int rectTop = (ratio34Rect.height() - squareRect.height()) / 2;
        Runnable hideLoading = () -> cameraView.hideLoading();

        switch (aspectRatio) {
            // For 1:1, the top mask slides down to cover 0 to rectTop, and the bottom mask stops
            // at the square's bottom edge. The focus area stays the full 3:4 rectangle.
            case RATIO_1_1:
                Runnable endSquareAction = () -> {
                    cameraView.setPreviewRect(squareRect);
                    cameraView.setFocusArea(ratio34Rect);
                };
                cameraView.centerCountdown(squareRect);
                cameraView.moveTopMask(0, true, null, endSquareAction);
                cameraView.moveBottomMask(ratio34Rect.height() - rectTop, true, null, endSquareAction);
                break;
            case RATIO_3_4:
                Runnable end34Action = () -> {
                    cameraView.setPreviewRect(ratio34Rect);
                    cameraView.setFocusArea(ratio34Rect);
                };
                cameraView.centerCountdown(ratio34Rect);
                // Unlike 1:1, the other ratios pass hideLoading, which hides the loading
                // indicator, as the start action.
                cameraView.moveTopMask(-rectTop, true, hideLoading, end34Action);
                cameraView.moveBottomMask(ratio34Rect.height(), true, hideLoading, end34Action);
                break;
            // Moves both masks off the screen's edges, so the whole screen is shown.
            case RATIO_FULL:
                Runnable endFullAction = () -> {
                    cameraView.setPreviewRect(fullRect);
                    cameraView.setFocusArea(fullRect);
                };
                cameraView.centerCountdown(fullRect);
                cameraView.moveTopMask(-rectTop, true, hideLoading, endFullAction);
                cameraView.moveBottomMask(fullRect.height(), true, hideLoading, endFullAction);
                break;
        }
    }
}
