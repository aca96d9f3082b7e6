/*
 * Lets the presenter push a folder list to its display.
 */
package com.velvoro.filter.soda.ui.gallery.folder;

import com.velvoro.filter.camera_common.media.album.AlbumFolder;

import java.util.List;

public interface FolderDataView {

    void setFolders(List<AlbumFolder> folders);
}
