/*
 * Shows one bucket's photos in a pager, starting at a given position. newInstance packs the
 * position, bucket id, image path and image into the arguments; setupViews hands the bucket id to
 * the presenter's isCurrentPath and then binds the adapter, as PhotoPagerContract, at the stored
 * position. The presenter reports positions back through showPosition, which passes them to the
 * host activity, and getSupportInfoView returns whatever view the presenter's applySupportInfo
 * picks.
 */
package com.velvoro.filter.soda.ui.photo.main.center

import android.os.Bundle
import android.view.View
import com.velvoro.filter.camera_common.media.album.ImageInfo
import com.velvoro.filter.soda.ui.photo.common.pager.PhotoPagerContract
import com.velvoro.filter.soda.ui.photo.main.PhotoMainActivity
import com.velvoro.filter.soda.ui.photo.menu.PhotoFilterFragment
import com.velvoro.filter.soda.ui.photo.menu.PhotoFilterFragment.ArgumentKey
import com.velvoro.filter.soda.ui.photo.menu.PhotoPagePresenter

/**
 * Pager over one bucket's photos, opened at the given position.
 */
class CenterMenuFragment : PhotoFilterFragment<CenterMenuView>(),
    CenterMenuView {
    companion object {
        fun newInstance(
            position: Int,
            bucketId: String,
            imagePath: String,
            content: ImageInfo
        ): CenterMenuFragment {
            return CenterMenuFragment().apply {
                // Keys come from PhotoFilterFragment.ArgumentKey, and setupViews reads them back
                // with the same keys.
                arguments = Bundle().apply {
                    putInt(ArgumentKey.POSITION.name, position)
                    putString(ArgumentKey.FOLDER_BUCKET_ID.name, bucketId)
                    putString(ArgumentKey.IMAGE_PATH.name, imagePath)
                    putParcelable(ArgumentKey.CONTENT.name, content)
                }
            }
        }
    }

    override fun createPresenter(): PhotoPagePresenter<CenterMenuView> {
        return CenterMenuPresenter()
    }

    /**
     * The host must be PhotoMainActivity, or this cast throws ClassCastException.
     */
    override fun showPosition(position: Int) {
        (activity as PhotoMainActivity).onPostponedPosition(position)
    }

    /*
       Util Methods
     */
    fun getSupportInfoView(): View? {
        // The view of the page at the presenter's current index.
        return (presenter as CenterMenuPresenter).applySupportInfo()
    }

    override fun setupViews() {
        // Without arguments, no bucket is set and no adapter is attached.
        arguments?.also {
            (presenter as CenterMenuPresenter).isCurrentPath(it.getString(ArgumentKey.FOLDER_BUCKET_ID.name))
            // Bundle.getInt gives 0 when the position key is absent, so the pager then opens on
            // the first photo; the cast throws ClassCastException unless the base class's adapter
            // implements PhotoPagerContract.
            presenter.bind(adapter as PhotoPagerContract, it.getInt(ArgumentKey.POSITION.name))
        }

    }

    /*
      Life Cycles
    */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
