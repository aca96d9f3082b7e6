/*
 * Maps a blend param's name to a new GPU filter: "Lookup" gives a lookup filter, "SourceOver" a
 * SkyOperation and "Replace" a ReplaceOperation.
 */
package com.velvoro.filter.soda.blend.factory;

import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import com.velvoro.filter.soda.model.filter.FilterParam;
import com.velvoro.filter.soda.render.blend.operation.ReplaceOperation;
import com.velvoro.filter.soda.render.blend.operation.SkyOperation;

public class BlendOperationFactory {

    private static final String TAG = "BlendOperationFactory";

    public jp.co.cyberagent.android.gpuimage.GPUImageFilter create(FilterParam filterParam) {
        String operationName = filterParam.getName();
        switch (operationName) {
            case "Lookup":
                return new GPUImageLookupFilter();
            case "SourceOver":
                return new SkyOperation();
            case "Replace":
                return new ReplaceOperation();
            default:
                // Names match exactly and case-sensitively; any other name throws here, and a null
                // name throws NullPointerException from the string switch.
                throw new RuntimeException("[" + TAG + "]Not defined operation name.");
        }
    }
}
