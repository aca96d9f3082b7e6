package com.velvoro.filter.soda.ui.photo.single

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class TouchControlFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var blockTouchDownFlow = true
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // non-move events that the layout would intercept are also passed to its own onTouchEvent
        if (ev?.action != MotionEvent.ACTION_MOVE) {
            if (super.onInterceptTouchEvent(ev)) {
                super.onTouchEvent(ev)
            }
        }
        // With the default true, every event is intercepted, so children get no touches. Move
        // events skip the self-dispatch above.
        return blockTouchDownFlow
    }
}
