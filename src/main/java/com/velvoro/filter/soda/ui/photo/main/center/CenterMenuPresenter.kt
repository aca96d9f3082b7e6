/*
 * Runs the folder's photo pager by loading the images of one bucket id from AlbumManager. After a
 * save it reloads that list, and it finishes the screen when the list comes back empty.
 */
package com.velvoro.filter.soda.ui.photo.main.center

import android.view.View
import com.velvoro.filter.camera_common.media.album.AlbumManager
import com.velvoro.filter.camera_common.media.album.ImageInfo
import com.velvoro.filter.soda.ui.photo.menu.PhotoPagePresenter

class CenterMenuPresenter : PhotoPagePresenter<CenterMenuView>() {
    private var bucketId: String? = null

    /**
     * Despite its name, it only stores the bucket id that createContents and onFileSaved pass to
     * AlbumManager.
     */
    fun isCurrentPath(bucketId: String?) {
        this.bucketId = bucketId
    }

    override fun createContents(): List<ImageInfo> {
        return AlbumManager.getInstance().getContentsAsList(bucketId)
    }

    override fun onFileSaved(filePath: String) {
        // Reloads the list, finishes the activity if it is empty, and otherwise refreshes the
        // adapter, unlocks the controller and sets its label.
        contents = AlbumManager.getInstance().getContentsAsList(bucketId)
        if (contents.isEmpty()) {
            // nothing left in this folder
            view.finishActivity()
        } else {
            adapterContract.setContents(contents)
            photoController.locked = false
            photoController.label = filePath
        }
        // Whatever the reload gives, a pending change is cancelled and its flag cleared so it is
        // not reported twice.
        if (photoController.changed) {
            photoController.notifyCancel()
            photoController.changed = false
        }
    }

    override fun photoHolderPrepared(position: Int, animated: Boolean) {
        view.showPosition(position)
    }

    fun applySupportInfo(): View? {
        // Can be null when no view exists at currentIndex.
        return adapterContract.findViewAt(currentIndex)
    }
}
