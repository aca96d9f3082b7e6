/*
 * Couples a preview view with its host. The host drives PreviewBase with filters, redraws and
 * release, and PreviewListener carries load, error and size events back.
 */
package com.velvoro.filter.soda.ui.filter.preview

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import com.velvoro.filter.soda.model.filter.FilterItem

interface PreviewContract {

    interface PreviewListener {
        fun onLoaded()
        fun onError(message: String)
        fun onSizeChanged(size: Size)
    }

    abstract class PreviewBase(ctx: Context) : GlView(ctx) {
        abstract val workingImagePath: String
        abstract val workingImageBitmap : Bitmap?
        abstract fun redraw()
        abstract fun setFilter(filter: FilterItem)
        abstract fun release()

        /**
         * The filter toggles default to no-ops, so subclasses override them only when needed.
         */
        open fun enableFilter() {}
        open fun disableFilter() {}
    }
}
