/*
 * Message carrying one of five thumbnail actions, plus a folder path that ThumbnailPresenter reads
 * only for folder select and refresh.
 */
package com.velvoro.filter.soda.ui.gallery.thumbnail;

public class ThumbnailEvent {
    public enum Type {
        FOLDER_SELECT,
        FOLDER_REFRESH,
        SCROLL_UP,
        SHOW_SHADOW,
        HIDE_SHADOW
    };

    private Type type;

    public Type getType() {
        return type;
    }

    private String folderPath;

    public void setFolderPath(String path) {
        this.folderPath = path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public ThumbnailEvent(Type type) {
        this.type = type;
    }
}
