/*
 * A presenter that registers itself as a size listener on photoController while a view is
 * attached. It shows each reported width and height as the view's index text.
 */
package com.velvoro.filter.soda.ui.photo.main.bucket

import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks
import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuPresenter

class BucketPresenter : PhotoMenuPresenter<BucketView>(), PhotoEditCallbacks.SizeListener {
    override fun attachView(view: BucketView) {
        super.attachView(view)
        photoController.sizeListeners.add(this)
    }

    override fun detachView() {
        super.detachView()
        // Removing the listener on detach keeps onSizeChanged from reaching this presenter after
        // its view is gone.
        photoController.sizeListeners.remove(this)

    }

    fun loadBucket(bucketId: String, index: Int) {
        // The index text starts at zero and zero until onSizeChanged reports a size.
        view.setIndexText(0, 0)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        view.setIndexText(width, height)
    }
}
