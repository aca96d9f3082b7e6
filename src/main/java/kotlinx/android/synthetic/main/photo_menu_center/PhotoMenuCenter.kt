// The view accessors that the Kotlin Android Extensions plugin generated for photo_menu_center.xml.
package kotlinx.android.synthetic.main.photo_menu_center

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.ui.photo.common.pager.PhotoViewPager
import com.velvoro.filter.soda.ui.photo.common.zoomlayout.ZoomLayoutWrapper

/**
 * Every read searches the fragment's view anew, and view!! throws NullPointerException when the
 * fragment has no view, so these work only from the return of onCreateView until onDestroyView.
 */
val Fragment.photoViewPager: PhotoViewPager get() = view!!.findViewById(R.id.photoViewPager)
/**
 * Typed as ZoomLayoutWrapper, so callers can use its methods without a cast.
 */
val Fragment.glsContainer: ZoomLayoutWrapper get() = view!!.findViewById(R.id.glsContainer)
val Fragment.filterNameContainer: View get() = view!!.findViewById(R.id.filterNameContainer)
val Fragment.filterCloud: ImageView get() = view!!.findViewById(R.id.filterCloud)
val Fragment.filterNameE: TextView get() = view!!.findViewById(R.id.filterNameE)
val Fragment.filterNameK: TextView get() = view!!.findViewById(R.id.filterNameK)
