/*
 * An ImageView for pager pages; setScaleEnabled(true) switches it to FIT_CENTER, fitting the whole
 * picture inside the view at its own aspect ratio.
 */
package com.velvoro.filter.soda.ui.photo.common.pager

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * A page's picture: scaled to fit while scaling is on, shown at its own size otherwise.
 */
class PhotoImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    fun setScaleEnabled(enabled: Boolean) {
        if (enabled) scaleType = ScaleType.FIT_CENTER
    }
}
