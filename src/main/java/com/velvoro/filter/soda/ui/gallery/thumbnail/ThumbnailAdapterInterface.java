/*
 * Operations a presenter uses to fill the thumbnail list by index, shorten it, and find a shown
 * picture's view.
 */
package com.velvoro.filter.soda.ui.gallery.thumbnail;

import android.view.View;

import com.velvoro.filter.camera_common.media.album.ImageInfo;

public interface ThumbnailAdapterInterface {
    void clear();

    void updatePicture(ImageInfo path, int idx);

    void truncate(int idx);

    View getViewByPictureId(String id);
}
