/*
 * Chooses camera sizes in four ways. It crops a size to an aspect ratio. It picks the list entry
 * nearest a target by side lengths, optionally after narrowing the list to entries with a similar
 * ratio. It finds the largest entry by area. findClosestSizeWithTolerance falls back on
 * findClosestSize, and getMaxSize ranks sizes with the same ASCENDING comparator used for sorting.
 */
package com.velvoro.filter.camera_common.util;

import android.util.Size;

import java.util.Comparator;
import java.util.List;

/**
 * Size searches over camera size lists sorted with SizeComparators.ASCENDING.
 */
public class PreviewSizeUtils {

    /**
     * The largest size of the given ratio within width x height: (1080, 2340, 3:4) gives 1080x1440.
     */
    public static Size sizeForRatio(int width, int height, Size ratio) {
        return cropToAspectRatio(new Size(width, height), ratio);
    }

    /**
     * Trims source to the aspect ratio of ratioOf, keeping the side that fits.
     */
    public static Size cropToAspectRatio(Size source, Size ratioOf) {
        // Long arithmetic keeps height times ratio width from overflowing before the truncating
        // division. For 1080x2340 at 3:4, 2340*3/4 = 1755 exceeds 1080, so the width is kept and
        // the height becomes 1080*4/3 = 1440.
        long widthByRatio = (long) source.getHeight() * ratioOf.getWidth() / ratioOf.getHeight();
        if (widthByRatio <= source.getWidth()) {
            return new Size((int) widthByRatio, source.getHeight());
        }
        return new Size(source.getWidth(), (int) ((long) source.getWidth() * ratioOf.getHeight() / ratioOf.getWidth()));
    }

    /**
     * The size whose sides differ least from the target's in sum; the first of equals wins.
     */
    public static Size findClosestSize(List<Size> sizes, Size target) {
        Size closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (Size size : sizes) {
            // Sum of side differences: for a 1080x1440 target, 1200x1600 scores 120 + 160 = 280.
            // An empty list returns null.
            int distance = Math.abs(size.getWidth() - target.getWidth()) + Math.abs(size.getHeight() - target.getHeight());
            if (distance < closestDistance) {
                closest = size;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * The closest size among those whose aspect ratio is within tolerancePercent of the target's,
     * or the closest of all when none is.
     */
    public static Size findClosestSizeWithTolerance(List<Size> sizes, Size target, int tolerancePercent) {
        float targetRatio = (float) target.getWidth() / target.getHeight();
        List<Size> matching = new java.util.ArrayList<>();
        for (Size size : sizes) {
            float ratio = (float) size.getWidth() / size.getHeight();
            // Scaling the tolerance by targetRatio avoids a division. For a 4:3 target (1.333) at
            // 5%, ratios within 0.0667 pass, so 16:9 (1.778) is left out.
            if (Math.abs(ratio - targetRatio) * 100f <= tolerancePercent * targetRatio) {
                matching.add(size);
            }
        }
        return findClosestSize(matching.isEmpty() ? sizes : matching, target);
    }

    public static Size getMaxSize(List<Size> sizes) {
        // Throws on an empty list. The list need not be sorted, since every entry is compared with
        // the running maximum.
        Size max = sizes.get(0);
        for (Size size : sizes) {
            if (SizeComparators.ASCENDING.compare(size, max) > 0) {
                max = size;
            }
        }
        return max;
    }

    public static class SizeComparators {
        /**
         * By area, then by width.
         */
        public static final Comparator<Size> ASCENDING = (a, b) -> {
            // Equal areas fall back to width, so 1600x900 ranks above 1200x1200 although both
            // cover 1,440,000 pixels.
            int byArea = Long.compare((long) a.getWidth() * a.getHeight(), (long) b.getWidth() * b.getHeight());
            return byArea != 0 ? byArea : Integer.compare(a.getWidth(), b.getWidth());
        };
    }
}
