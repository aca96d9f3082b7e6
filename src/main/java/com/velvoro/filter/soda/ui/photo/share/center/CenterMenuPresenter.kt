/*
 * Presents one image in the share screen's center area, reports load problems through the view,
 * and closes the screen when the image's file is missing on resume.
 */
package com.velvoro.filter.soda.ui.photo.share.center

import com.velvoro.filter.camera_common.media.album.ContentInfo
import com.velvoro.filter.camera_common.media.album.ImageInfo
import com.velvoro.filter.soda.ui.photo.common.PhotoErrors
import com.velvoro.filter.soda.ui.photo.menu.PhotoPagePresenter
import com.velvoro.filter.soda.bitmap.BitmapLoader
import java.io.File

class CenterMenuPresenter : PhotoPagePresenter<CenterMenuView>() {
    /**
     * Must be set before createContents or onResume runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var content: ImageInfo

    /**
     * Reports an error and returns an empty list when the content is tagged ERROR or BitmapLoader
     * does not support its path; otherwise the list holds just that one content.
     */
    override fun createContents(): List<ImageInfo> {
        val images = mutableListOf<ImageInfo>()
        when (content.tag) {
            ContentInfo.ContentTag.ERROR -> {
                view.showError(PhotoErrors.PhotoDecodeException("Error occurred"))
            }
            else -> when (BitmapLoader.isSupportedImage(content.path)) {
                false -> view.showError(PhotoErrors.PhotoDecodeException("Not supporting this image format"))
                else -> images.add(content)
            }
        }
        return images
    }

    override fun photoHolderPrepared(position: Int, isReUsing: Boolean) {
    }


    /**
     * Closes the screen when no contents remain; otherwise it refreshes the adapter and records
     * the saved path before any pending action runs, so that action sees the path, then clears the
     * pending flag so the action runs once.
     */
    override fun onFileSaved(filePath: String) {
        val contents = this.contents
        if (contents.isEmpty()) {
            view.finishActivityAndRemoveTask()
        } else {
            adapterContract.setContents(contents)
            photoController.setSaving(false)
            photoController.setSavedFilePath(filePath)
            if (photoController.hasPendingAction()) {
                photoController.runPendingAction()
                photoController.setPendingAction(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val file = File(content.path)
        if (!file.exists()) {
            view.showError(PhotoErrors.PhotoDecodeException("file is not exist"))
            view.finishActivityAndRemoveTask()
        }
    }
}
