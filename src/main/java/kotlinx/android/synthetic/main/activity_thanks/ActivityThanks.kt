// The view accessors that the Kotlin Android Extensions plugin generated for activity_thanks.xml.
package kotlinx.android.synthetic.main.activity_thanks

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.velvoro.filter.soda.R

/**
 * Each read calls findViewById on the activity again without caching, so it finds the view only
 * once the activity's content view holds this layout.
 */
val Activity.helper: TextView get() = findViewById(R.id.helper)
val Activity.translator: TextView get() = findViewById(R.id.translator)
val Activity.interviewer: TextView get() = findViewById(R.id.interviewer)
val Activity.back: View get() = findViewById(R.id.back)
