/*
 * The view type FolderPresenter attaches to, adding no members to BaseView.
 */
package com.velvoro.filter.soda.ui.gallery.folder;

import com.velvoro.filter.soda.ui.base.BaseView;

public interface FolderView extends BaseView {

}
