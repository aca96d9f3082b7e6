/*
 * Maps a mix-blend param's name to a new GPU blend filter. Most names select one fixed blend-mode
 * filter each. "Alpha" gives a SkyOperation and "Opacity" a plain normal blend. "Dissolve" is the
 * one case that also reads the param's mix type. OperationFactory reaches this class for MixBlend
 * params, and every branch either returns a fresh filter or throws.
 */
package com.velvoro.filter.soda.blend.factory;

import com.velvoro.filter.camera_common.render.gl.blend.ColorBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.ColorBurnBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.HardLightBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.HueBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.LinearLightBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.MultiplyBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.NormalBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.OverlayBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.PinLightBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.ScreenBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.SoftLightBlendFilter;
import com.velvoro.filter.camera_common.render.gl.blend.VividLightBlendFilter;
import com.velvoro.filter.soda.model.filter.FilterParam;
import com.velvoro.filter.soda.render.blend.operation.NormalDissolveOperation;
import com.velvoro.filter.soda.render.blend.operation.SkyOperation;

public class MixBlendOperationFactory {

    private static final String TAG = "MixBlendOperationFactory";

    public jp.co.cyberagent.android.gpuimage.GPUImageFilter create(FilterParam filterParam) {
        String operationName = filterParam.getName();
        switch (operationName) {
            // Alpha and a Sky-typed Dissolve both end up as a SkyOperation.
            case "Alpha":
                return new SkyOperation();
            case "Opacity":
                return new NormalBlendFilter();
            case "Dissolve":
                // Sky gives a SkyOperation, while Image and Normal share the dissolve operation; a
                // null mix type throws NullPointerException from the enum switch.
                switch (filterParam.getMixType()) {
                    case Sky:
                        return new SkyOperation();
                    case Image:
                    case Normal:
                        return new NormalDissolveOperation();
                    default:
                        // Any mix-type value not listed above throws here instead of falling
                        // through to the outer cases.
                        throw new RuntimeException("[" + TAG + "]Not defined operation mix type.");
                }
            // Names are matched exactly with only the first letter in capitals, so a value such as
            // "ColorBurn" would not match "Colorburn" and would reach the default branch.
            case "Screen":
                return new ScreenBlendFilter();
            case "Colorburn":
                return new ColorBurnBlendFilter();
            case "Pinlight":
                return new PinLightBlendFilter();
            case "Vividlight":
                return new VividLightBlendFilter();
            case "Overlay":
                return new OverlayBlendFilter();
            case "Softlight":
                return new SoftLightBlendFilter();
            case "Linearlight":
                return new LinearLightBlendFilter();
            case "Hardlight":
                return new HardLightBlendFilter();
            case "Hue":
                return new HueBlendFilter();
            case "Color":
                return new ColorBlendFilter();
            case "Multiply":
                return new MultiplyBlendFilter();
            // Unknown names throw rather than return null, so a caller gets either a filter or an
            // exception.
            default:
                throw new RuntimeException("[" + TAG + "]Not defined operation name.");
        }
    }
}
