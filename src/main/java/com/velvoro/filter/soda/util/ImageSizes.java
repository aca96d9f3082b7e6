/*
 * Computes picture dimensions for display. readImageSize reads only the file's bounds and swaps
 * width and height when the EXIF orientation is a quarter turn. fitRotated finds the largest
 * region with the target's aspect ratio that fits inside a picture, swapping the target bounds for
 * 90 or 270 degree rotations. fitInside relies on scaleFactor to bring the target into picture
 * pixels.
 */
package com.velvoro.filter.soda.util;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.Size;

import com.velvoro.filter.camera_common.util.Logger;

import java.io.IOException;

public class ImageSizes {

    private static final String TAG = "ImageSizes";

    public static Size readImageSize(String filepath) {
        BitmapFactory.Options options = decodeBounds(filepath);
        if (shouldRotate(filepath)) {
            return new Size(options.outHeight, options.outWidth);
        } else {
            return new Size(options.outWidth, options.outHeight);
        }
    }

    public static Point fitRotated(int picWidth, int picHeight, int maxWidth, int maxHeight, int rotation) {
        final boolean shouldRotate = rotation == 90 || rotation == 270;
        return shouldRotate
                ? fitInside(picWidth, picHeight, maxHeight, maxWidth)
                : fitInside(picWidth, picHeight, maxWidth, maxHeight);
    }

    /**
     * Example: a 4000x3000 picture and a 1080x1920 target give a scaler of 3000/1920 = 1.5625, so
     * the scaled size is 1687.5x3000. Width differs from the picture by 2312.5 and height by 0, so
     * height is rounded to 3000 and width floored to 1687, which keeps the result within the
     * picture.
     */
    private static Point fitInside(int picWidth, int picHeight, int maxWidth, int maxHeight) {
        Point point = new Point();
        float scaler = scaleFactor(picWidth, picHeight, maxWidth, maxHeight);
        float scaledWidth = maxWidth * scaler;
        float scaledHeight = maxHeight * scaler;

        final float widthDiff = Math.abs(scaledWidth - picWidth);
        final float heightDiff = Math.abs(scaledHeight - picHeight);
        // The side matching this value is rounded, the other one is floored
        float roundedSide;
        if (widthDiff > heightDiff) {
            roundedSide = scaledHeight;
        } else {
            roundedSide = scaledWidth;
        }

        point.x = scaledWidth == roundedSide ? Math.round(scaledWidth) : (int) Math.floor(scaledWidth);
        point.y = scaledHeight == roundedSide ? Math.round(scaledHeight) : (int) Math.floor(scaledHeight);

        return point;
    }

    private static BitmapFactory.Options decodeBounds(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated for the image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        return options;
    }

    /**
     * An unreadable EXIF block or a missing orientation tag counts as no rotation. 180 degrees and
     * any orientation outside the three rotate cases, mirrored ones included, also return false.
     */
    private static boolean shouldRotate(String filename) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filename);
        } catch (IOException e) {
            Logger.warn(TAG, "shouldRotate: " + e.getMessage());
        }
        int screenRotation = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        screenRotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        screenRotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        screenRotation = 270;
                        break;
                }
            }
        }
        return screenRotation == 90 || screenRotation == 270;
    }

    /**
     * Picks the side that limits the fit: a picture that is wider than the target by ratio scales
     * by height, otherwise by width.
     */
    private static float scaleFactor(int width, int height, int maxWidth, int maxHeight) {
        final float picRatio = width / (float) height;
        final float windowRatio = maxWidth / (float) maxHeight;
        if (picRatio >= windowRatio) {
            return height / (float) maxHeight;
        } else {
            return width / (float) maxWidth;
        }
    }
}
