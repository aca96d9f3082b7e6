package com.velvoro.filter.soda.blend.factory;

import c.a.a.a.a.c_2;
import com.velvoro.filter.soda.model.filter.FilterParam;
import com.velvoro.filter.soda.render.blend.operation.ReplaceOperation;
import com.velvoro.filter.soda.render.blend.operation.SkyOperation;

public class BlendOperationFactory {

    private static final String TAG = "a";

    /**
     * Names match exactly and case-sensitively. An unknown name throws, and a null name throws
     * NullPointerException from the string switch.
     */
    public c.a.a.a.a.b_2 create(FilterParam filterParam) {
        String operationName = filterParam.getName();
        switch (operationName) {
            case "Lookup":
                return new c_2();
            case "SourceOver":
                return new SkyOperation();
            case "Replace":
                return new ReplaceOperation();
            default:
                throw new RuntimeException("[" + TAG + "]Not defined operation name.");
        }
    }
}
