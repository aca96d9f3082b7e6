/*
 * Hosts the photo editing screen as four fragments: content, top menu, bottom menu and filter
 * menu. A subclass creates them in initFragments and then calls showMenus. Touches are routed by
 * hand. A press inside the filter slider goes to the filter menu until release. Every other touch
 * goes to the content fragment and then to the gesture listener, whose callbacks land in
 * onGesture. Back handling, a one-time coach mark and closing on state restore complete the
 * screen.
 */
package com.velvoro.filter.soda.ui.photo.menu

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatTextView
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.model.AppPreferences
import com.velvoro.filter.soda.navigation.PermissionDialog
import com.velvoro.filter.soda.settings.CameraSettings.FilterListState
import com.velvoro.filter.soda.ui.base.BaseActivity
import com.velvoro.filter.soda.ui.base.BaseGestureListener
import com.velvoro.filter.soda.ui.filter.menu.FilterMenuFragment
import com.velvoro.filter.soda.ui.photo.common.PhotoGestureListener
import com.velvoro.filter.soda.ui.photo.main.PhotoMainActivity

abstract class BasePhotoActivity<CVT, TVT, BVT> : BaseActivity(), BaseGestureListener.GestureCallback
        where CVT : PhotoFilterView, TVT : PhotoMenuView, BVT : BottomMenuView {
    override fun getLayoutId(): Int = R.layout.activity_photo

    private lateinit var touchManager: BaseGestureListener
    protected var contentFragment: PhotoFilterFragment<CVT>? = null
    protected var topMenuFragment: PhotoMenuFragment<TVT>? = null
    protected var bottomMenuFragment: BottomMenuFragment<BVT>? = null
    protected var filterMenuFragment: FilterMenuFragment? = null

    // Set once the exit dialog is confirmed, so any further back press while finishing is ignored.
    private var backPressBlocked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        touchManager = PhotoGestureListener.create(this, this)

        // Only a fresh start opens the filter list. A recreated activity is closed anyway by
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            App.getPhotoController().filterListState = FilterListState.OPEN
        }
        if (!App.getUserAgreements().isPhotoCoachMarkShown()) {
            showCoachMark()
        }
        // The wall's listener is set even when no coach mark is shown; onCoachMarkTapped ignores
        // taps while the wall is hidden.
        findViewById<FrameLayout>(R.id.coachMarkWall).setOnClickListener { onCoachMarkTapped() }
    }

    override fun onBackPressed() {
        if (backPressBlocked) return
        if (App.getPhotoController().isBusy()) return
        // With work ready to save, leaving needs the dialog's positive answer. Otherwise the
        // screen leaves at once and clears the controller's file path, which the dialog branch
        // does not do.
        if (bottomMenuFragment?.isSaveReady() == true) {
            PermissionDialog.EXIT_EDIT_PHOTO.setPositiveListener(DialogInterface.OnClickListener { _, _ ->
                backPressBlocked = true
                contentFragment?.hideFilterView()
                // PhotoMainActivity takes the normal back step; any other subclass finishes and
                // removes its task.
                if (this is PhotoMainActivity) super.onBackPressed() else finishAndRemoveTask()
            }).show(this)
        } else {
            contentFragment?.hideFilterView()
            App.getPhotoController().setFilePath("")
            if (this is PhotoMainActivity) super.onBackPressed() else finishAndRemoveTask()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // hitRect is filled here, in the container's parent coordinates. It stays empty until
            // the window first gains focus, so until then isInTouchArea rejects every gesture.
            findViewById<FrameLayout>(R.id.photoViewContainer).getHitRect(hitRect)
            findViewById<AppCompatTextView>(R.id.coachMark).requestLayout()
            findViewById<AppCompatTextView>(R.id.coachMark).invalidate()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Reloads the coach mark string so it follows the new configuration without recreating the
        // activity.
        findViewById<AppCompatTextView>(R.id.coachMark).text = resources.getString(R.string.coach_mark_sky_button)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Any restore from saved state closes the screen instead of rebuilding it.
        finish()
    }

    // touch event for gesture filter
    private val hitRect = Rect()
    // (0, 0) means no slider drag is in progress. A slider press at x 0 or y 0 can't be told apart
    // from that, so its moves go to the content fragment.
    private val touchPoint = Point(0, 0)
    // Routing happens only while filterMenuFragment is set. Every event except a consumed slider
    // release still reaches touchManager. Actions other than down, move and up, such as cancel,
    // skip routing and leave touchPoint as it is.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (filterMenuFragment != null) {
                    if (filterMenuFragment?.isSliderVisible() == true && filterMenuFragment!!.isTouchInSlider(event)) {
                        touchPoint.set(event.x.toInt(), event.y.toInt())
                        filterMenuFragment!!.onTouchSliderContainerArea(null, event)
                    } else {
                        contentFragment?.handleTouchEvent(event)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (filterMenuFragment != null) {
                    if (touchPoint.x != 0 && touchPoint.y != 0) {
                        filterMenuFragment!!.onTouchSliderContainerArea(null, event)
                    } else {
                        contentFragment?.handleTouchEvent(event)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                if (filterMenuFragment != null) {
                    if (touchPoint.x != 0 && touchPoint.y != 0) {
                        touchPoint.set(0, 0)
                        // A slider release ends here and never reaches touchManager or the content
                        // fragment.
                        return false
                    }
                    touchPoint.set(0, 0)
                    contentFragment?.handleTouchEvent(event)
                }
            }
        }
        return touchManager.handleTouch(event)
    }

    override fun onGesture(type: BaseGestureListener.GestureEvent, e1: MotionEvent, e2: MotionEvent?): Boolean {
        // A busy controller rejects every gesture before the area check, so the filter view is not
        // resumed either.
        if (App.getPhotoController().isBusy()) return false
        // Any gesture outside the photo area resumes the filter view and is rejected.
        if (!isInTouchArea(e1, e2)) {
            contentFragment?.resumeFilterView()
            return false
        }
        return when (type) {
            BaseGestureListener.GestureEvent.ON_ACTION_UP -> {
                contentFragment?.resumeFilterView()
                true
            }
            BaseGestureListener.GestureEvent.ON_SHOW_PRESS -> {
                contentFragment?.invalidateFilterView()
                true
            }
            BaseGestureListener.GestureEvent.ON_SWIPE_LEFT,
            BaseGestureListener.GestureEvent.ON_SWIPE_RIGHT -> {
                // Swipes change the filter only while the view is not zoomed, and return false
                // either way.
                contentFragment?.let { if (!it.isFilterZoomed()) filterMenuFragment?.handleSwipe(type, e1, e2) }
                false
            }
            else -> true
        }
    }

    protected open fun showMenus() {
        // All four fragments must be assigned before this call. A missing one throws before any
        // transaction starts.
        if (topMenuFragment == null
                || bottomMenuFragment == null
                || contentFragment == null
                || filterMenuFragment == null) throw NullPointerException("fragments were not found. ")

        // commit runs asynchronously, so the fragments attach after this method returns, while the
        // three containers become visible at once.
        supportFragmentManager.beginTransaction()
                .replace(R.id.topMenuContainer, topMenuFragment as Fragment)
                .replace(R.id.bottomMenuContainer, bottomMenuFragment as Fragment)
                .replace(R.id.photoViewContainer, contentFragment as Fragment)
                .replace(R.id.filterMenuContainer, filterMenuFragment as Fragment)
                .commit()
        findViewById<FrameLayout>(R.id.topMenuContainer).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.bottomMenuContainer).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.filterMenuContainer).visibility = View.VISIBLE
    }

    private fun showCoachMark() {
        // This guard, also used in hideCoachMark, keeps the coach mark views from being touched on
        // a destroyed activity.
        if (isDestroyed) return

        findViewById<AppCompatTextView>(R.id.coachMark).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.coachMarkWall).visibility = View.VISIBLE
    }

    private fun hideCoachMark() {
        if (isDestroyed) return

        val anim: Animation = AnimationUtils.loadAnimation(this, R.anim.alpha_fade_out_coach_mark)
        findViewById<AppCompatTextView>(R.id.coachMark).startAnimation(anim)
        findViewById<AppCompatTextView>(R.id.coachMark).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.coachMarkWall).visibility = View.INVISIBLE
    }

    // With e2, both points must lie inside hitRect; a single-event gesture checks only e1. For
    // example, hitRect (0, 100, 1080, 1500) accepts e1 at (500, 200) but rejects a swipe ending at
    // (500, 1600).
    private fun isInTouchArea(e1: MotionEvent, e2: MotionEvent?): Boolean = if (e2 != null) hitRect.contains(e1.x.toInt(), e1.y.toInt()) && hitRect.contains(e2.x.toInt(), e2.y.toInt()) else hitRect.contains(e1.x.toInt(), e1.y.toInt())

    private fun onCoachMarkTapped() {
        if (!findViewById<FrameLayout>(R.id.coachMarkWall).isShown) return
        hideCoachMark()
        // The preference is written only after a tap on a visible wall, so a mark that was never
        // shown records nothing.
        App.getUserAgreements().setBoolean(AppPreferences.Key.PhotoCoachMark, true)
    }

    protected abstract fun initFragments()
}
