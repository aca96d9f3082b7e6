// The view accessors that the Kotlin Android Extensions plugin generated for fragment_front.xml.
package kotlinx.android.synthetic.main.fragment_front

import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.ui.front.FrontEntranceView
import com.velvoro.filter.soda.ui.front.TextureVideoView

/**
 * Every read searches the fragment's view anew, and view!! throws NullPointerException whenever
 * the fragment has no view, before onCreateView returns one or after onDestroyView.
 */
val Fragment.video: TextureVideoView get() = view!!.findViewById(R.id.video)
val Fragment.title: TextView get() = view!!.findViewById(R.id.title)
val Fragment.camera: FrontEntranceView get() = view!!.findViewById(R.id.camera)
val Fragment.gallery: FrontEntranceView get() = view!!.findViewById(R.id.gallery)
val Fragment.setting: ImageView get() = view!!.findViewById(R.id.setting)
