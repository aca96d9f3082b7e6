/*
 * Bottom menu of the share screen, built on the shared menu classes, which are named in full
 * because this class shares their simple name. newInstance stores fromCloud under the BottomArg
 * constant's name, onViewCreated hands it to the presenter, and onResume forwards each resume to
 * the presenter after the fragment's own. The cast in onViewCreated holds because createPresenter
 * always returns this package's BottomMenuPresenter.
 */
package com.velvoro.filter.soda.ui.photo.share.bottom

import android.os.Bundle
import android.view.View

/**
 * Bottom menu of the share screen. When created with fromCloud true, it gets onReady on every
 * resume.
 */
class BottomMenuFragment : com.velvoro.filter.soda.ui.photo.menu.BottomMenuFragment<BottomMenuView>(), BottomMenuView {

    override fun createPresenter(): com.velvoro.filter.soda.ui.photo.menu.BottomMenuPresenter<BottomMenuView> {
        return BottomMenuPresenter();
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The flag is set in onViewCreated, before onResume checks it. A missing argument counts
        // as false.
        super.onViewCreated(view, savedInstanceState)
        (presenter as BottomMenuPresenter).setFromCloud(arguments?.getBoolean(BottomArg.FROM_CLOUD.name) ?: false)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()

    }

    /**
     * Receives the presenter's ready signal; it has no effect here.
     */
    override fun onReady() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The constant name is the bundle key used by newInstance and onViewCreated.
     */
    protected enum class BottomArg {
        FROM_CLOUD
    }

    companion object BottomMenuFactory {

        /**
         * Use this rather than the constructor, because without the bundle onViewCreated falls
         * back to false.
         */
        public fun newInstance(fromCloud: Boolean): BottomMenuFragment {
            var fragment = BottomMenuFragment()
            var bundle = Bundle()
            bundle.putBoolean(BottomArg.FROM_CLOUD.name, fromCloud)
            fragment.arguments = bundle
            return fragment
        }

    }
}
