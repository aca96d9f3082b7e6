// The view accessors that the Kotlin Android Extensions plugin generated for view_front_entrance.xml.
package kotlinx.android.synthetic.main.view_front_entrance.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvoro.filter.soda.R

/**
 * These search the receiver view's own subtree on every read, so they work on any view inflated
 * from view_front_entrance.
 */
val View.root: View get() = findViewById(R.id.root)
val View.text: TextView get() = findViewById(R.id.text)
val View.icon: ImageView get() = findViewById(R.id.icon)
