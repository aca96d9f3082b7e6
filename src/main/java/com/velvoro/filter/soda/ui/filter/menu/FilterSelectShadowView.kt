/*
 * A layout that inflates its own overlay and sets two visibilities independently. The overlay
 * follows shadowVisible, and the inner icon shows only when the item is not purchased.
 */
package com.velvoro.filter.soda.ui.filter.menu

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.velvoro.filter.soda.R

class FilterSelectShadowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    init {
        inflate(context, R.layout.view_filter_select_shadow, this)
    }

    fun setShadowVisible(shadowVisible: Boolean, purchased: Boolean) {
        // INVISIBLE rather than GONE keeps the space this view takes in its parent's layout.
        visibility = if (shadowVisible) View.VISIBLE else View.INVISIBLE
        val overIcon = findViewById<ImageView>(R.id.overIcon)
        overIcon.visibility = if (!purchased) View.VISIBLE else View.INVISIBLE
    }
}
