/*
 * Picks a factory by the param's operation type and returns its filter. Blend and MixBlend each
 * have their own factory, while Filter and Sky both go to SkyOperationFactory. Any other type
 * throws.
 */
package com.velvoro.filter.soda.blend.factory;

import com.velvoro.filter.soda.model.filter.FilterParam;

public class OperationFactory {

    private static final String TAG = "OperationFactory";

    public static jp.co.cyberagent.android.gpuimage.GPUImageFilter create(FilterParam operationVO) {
        switch (operationVO.getOperationType()) {
            case Blend:
                return new BlendOperationFactory().create(operationVO);
            case MixBlend:
                return new MixBlendOperationFactory().create(operationVO);
            case Filter:
            case Sky:
                return new SkyOperationFactory().create(operationVO);
            default:
                throw new RuntimeException("Operation type is not defined");
        }
    }
}
