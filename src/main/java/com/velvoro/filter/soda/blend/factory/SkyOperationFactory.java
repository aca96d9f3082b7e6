/*
 * Builds the filter for Filter and Sky params. The name "SkyArea" yields a SkyAreaOperation. Every
 * other name, including unexpected ones, yields a SkyMaskOperation without any error.
 */
package com.velvoro.filter.soda.blend.factory;

import com.velvoro.filter.soda.model.filter.FilterParam;
import com.velvoro.filter.soda.render.blend.operation.SkyAreaOperation;
import com.velvoro.filter.soda.render.blend.operation.SkyMaskOperation;

public class SkyOperationFactory {

    private static final String TAG = "SkyOperationFactory";

    public jp.co.cyberagent.android.gpuimage.GPUImageFilter create(FilterParam filterParam) {
        String operationName = filterParam.getName();
        switch (operationName) {
            case "SkyArea":
                return new SkyAreaOperation();
            default:
                return new SkyMaskOperation();
        }
    }
}
