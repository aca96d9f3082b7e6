/*
 * Shows the single image of the share screen: newInstance stores the image path and the image
 * under ArgumentKey names, setupViews gives the image to the presenter's content and binds the
 * adapter at index 0, and onResume passes each resume on to the presenter. The cast in setupViews
 * holds because createPresenter always returns this package's CenterMenuPresenter.
 */
package com.velvoro.filter.soda.ui.photo.share.center

import android.os.Bundle
import com.velvoro.filter.camera_common.media.album.ImageInfo
import com.velvoro.filter.soda.ui.photo.menu.PhotoFilterFragment
import com.velvoro.filter.soda.ui.photo.menu.PhotoPagePresenter

class CenterMenuFragment : PhotoFilterFragment<CenterMenuView>(), CenterMenuView {

    companion object {
        /**
         * Path and image go into the arguments bundle under ArgumentKey names, so setupViews can
         * read the image back from there.
         */
        fun newInstance(imagePath: String, content: ImageInfo): CenterMenuFragment {
            val fragment = CenterMenuFragment()
            val args = Bundle()
            args.putString(PhotoFilterFragment.ArgumentKey.IMAGE_PATH.name, imagePath)
            args.putParcelable(PhotoFilterFragment.ArgumentKey.CONTENT.name, content)
            fragment.arguments = args
            return fragment
        }
    }

    override fun setupViews() {
        // Content is assigned before the pager is attached. Without arguments neither happens and
        // content stays uninitialized.
        arguments?.let {
            (presenter as CenterMenuPresenter).content =
                it.getParcelable(PhotoFilterFragment.ArgumentKey.CONTENT.name)
            presenter.bind(adapter, 0)
        }
    }

    override fun createPresenter(): PhotoPagePresenter<CenterMenuView> = CenterMenuPresenter()

    override fun onResume() {
        // The fragment's own resume handling runs before the presenter hears of it.
        super.onResume()
        presenter.onResume()
    }
}
