package com.velvoro.filter.soda.ui.gallery.thumbnail;

import com.velvoro.filter.soda.ui.base.BaseView;

/**
 * Callbacks ThumbnailPresenter uses to scroll the grid, report an empty or non-empty folder, and
 * toggle the shadow.
 */
public interface ThumbnailView extends BaseView {
    void scrollToPosition(int position, boolean smooth);

    void onZeroPictureChanged(int loadedCount);

    void setShadowVisible(boolean visible);
}
