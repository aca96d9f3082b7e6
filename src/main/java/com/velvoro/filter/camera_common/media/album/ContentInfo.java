package com.velvoro.filter.camera_common.media.album;

/**
 * Kinds of album contents and folders.
 */
public class ContentInfo {

    /**
     * NORMAL for a picture of the device's album; EMPTY stands where there is none; ERROR for one
     * that cannot be read.
     */
    public enum ContentTag {
        NORMAL, EMPTY, ERROR
    }

    /**
     * TOTAL is the folder that holds every picture.
     */
    public enum Category {
        TOTAL, FOLDER
    }
}
