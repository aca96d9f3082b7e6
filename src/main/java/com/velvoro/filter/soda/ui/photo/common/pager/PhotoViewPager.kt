/*
 * With paging off, the pager neither intercepts nor handles touches and ViewPager's own handlers
 * are never called, so swipes cannot change the page. With blockTouchDownFlow on,
 * onInterceptTouchEvent claims every touch and keeps it from the pages; the pager then handles it
 * only while paging is on.
 */
package com.velvoro.filter.soda.ui.photo.common.pager

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager whose swiping can be turned off, and which can keep touches from its pages.
 */
class PhotoViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var paging = true
    private var blockTouchDownFlow = false

    fun setPaging(paging: Boolean) {
        this.paging = paging
    }

    fun setBlockTouchDownFlow(block: Boolean) {
        blockTouchDownFlow = block
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        blockTouchDownFlow || (paging && super.onInterceptTouchEvent(ev))

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = paging && super.onTouchEvent(ev)
}
