/*
 * A fragment that receives a bucket id and index through its argument Bundle, which newInstance
 * writes and setupViews reads back and passes to its presenter. createPresenter makes a
 * BucketPresenter, and setupViews casts presenter to that type, so the two methods must stay in
 * step. Back clicks go to the hosting activity's back handling.
 */
package com.velvoro.filter.soda.ui.photo.main.bucket

import android.os.Bundle
import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuFragment
import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuPresenter

class BucketFragment : PhotoMenuFragment<BucketView>(), BucketView {

    override fun setupViews() {
        // arguments is null when the fragment was built without newInstance, and then loadBucket
        // is not called.
        arguments?.apply {
            (presenter as BucketPresenter).loadBucket(getString(BucketArg.BUCKET_ID.name), getInt(BucketArg.BUCKET_INDEX.name))
        }
    }

    override fun createPresenter(): PhotoMenuPresenter<BucketView> {
        return BucketPresenter();
    }

    override fun onBackClicked() {
        activity!!.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The constant names are the Bundle keys, so newInstance and setupViews agree on them as long
     * as both use this enum.
     */
    private enum class BucketArg {
        BUCKET_ID,
        BUCKET_INDEX
    }

    companion object BucketFragmentFactory {

        public fun newInstance(bucketId: String, index: Int): BucketFragment {
            var fragment = BucketFragment()
            var bundle = Bundle()
            bundle.putString(BucketArg.BUCKET_ID.name, bucketId)
            bundle.putInt(BucketArg.BUCKET_INDEX.name, index)
            fragment.arguments = bundle
            return fragment
        }

    }
}
