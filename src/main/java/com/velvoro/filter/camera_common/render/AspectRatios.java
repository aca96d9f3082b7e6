package com.velvoro.filter.camera_common.render;

public class AspectRatios {

    public enum AspectRatio {
        ratio_1_1
    }
}
