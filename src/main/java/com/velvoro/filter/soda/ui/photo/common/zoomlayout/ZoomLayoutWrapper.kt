/*
 * Wraps ZoomLayout so that zooming runs only on touches the owner forwards to handleTouch. Each
 * constructor fixes the zoom range at 1 to 3, with fit at 1, and turns off overscroll. A listener
 * on the engine tracks the current and previous zoom, which drive isFitted, the double-tap target
 * and the one-shot callback of animateToFit. A double tap zooms in to the maximum when fitted and
 * back to fit otherwise.
 */
package com.velvoro.filter.soda.ui.photo.common.zoomlayout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import com.otaliastudios.zoom.ZoomApi
import com.otaliastudios.zoom.ZoomEngine
import com.otaliastudios.zoom.ZoomLayout

@SuppressLint("ClickableViewAccessibility")
class ZoomLayoutWrapper : ZoomLayout, GestureDetector.OnDoubleTapListener {

    private val TAG = ZoomLayoutWrapper::class.java.simpleName
    private lateinit var gestureDetector: GestureDetectorCompat

    private var zoomCallback: ZoomCallback? = null
    private var pendingCallback = false
    private var minZoom = 0f
    private var maxZoom = 0f
    private var fitZoom = 0f
    private var currentZoom = 0f
    /**
     * zoomListener keeps this in step with engine.zoom; every check here compares it with fitZoom
     * by exact equality.
     */
    private var previousZoom = 0f


    constructor(context: Context) : super(context) {
        gestureDetector = GestureDetectorCompat(context, GestureDetector.SimpleOnGestureListener())
        gestureDetector.setOnDoubleTapListener(this)
        minZoom = 1f
        maxZoom = 3f
        fitZoom = 1f
        currentZoom = fitZoom
        previousZoom = fitZoom
        TaggedLogger.setLevel(0)

        engine.setMinZoom(minZoom, ZoomApi.TYPE_ZOOM)
        engine.setMaxZoom(maxZoom, ZoomApi.TYPE_ZOOM)
        engine.zoomTo(fitZoom, false)
        engine.setOverScrollHorizontal(false)
        engine.setOverScrollVertical(false)
        engine.setOverPinchable(true)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        gestureDetector = GestureDetectorCompat(context, GestureDetector.SimpleOnGestureListener())
        gestureDetector.setOnDoubleTapListener(this)
        minZoom = 1f
        maxZoom = 3f
        fitZoom = 1f
        currentZoom = fitZoom
        previousZoom = fitZoom
        TaggedLogger.setLevel(0)


        engine.setMinZoom(minZoom, ZoomApi.TYPE_ZOOM)
        engine.setMaxZoom(maxZoom, ZoomApi.TYPE_ZOOM)
        engine.zoomTo(fitZoom, false)
        engine.setOverScrollHorizontal(false)
        engine.setOverScrollVertical(false)
        engine.setOverPinchable(true)
    }

    constructor(context: Context, attributeSet: AttributeSet, value: Int) : super(context, attributeSet, value) {
        gestureDetector = GestureDetectorCompat(context, GestureDetector.SimpleOnGestureListener())
        gestureDetector.setOnDoubleTapListener(this)
        minZoom = 1f
        maxZoom = 3f
        fitZoom = 1f
        currentZoom = fitZoom
        previousZoom = fitZoom
        TaggedLogger.setLevel(0)

        engine.setMinZoom(minZoom, ZoomApi.TYPE_ZOOM)
        engine.setMaxZoom(maxZoom, ZoomApi.TYPE_ZOOM)
        engine.zoomTo(fitZoom, false)
        engine.setOverScrollHorizontal(false)
        engine.setOverScrollVertical(false)
        engine.setOverPinchable(true)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Every touch is taken from the children, while onTouchEvent declines it, so the engine
        // only sees events passed in through handleTouch.
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    fun handleTouch(event: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(event)
        // The double-tap detector sees every event, but the engine gets one only for a
        // multi-finger touch or when zoomed away from fit. A one-finger drag at zoom 1 is
        // therefore not panned.
        if ((event?.pointerCount ?: 0) > 1 || currentZoom != fitZoom) {
            event?.let { super.onTouchEvent(it) }
        }

        // This is true whenever the zoom differs from fit, whether or not the engine received this
        // event.
        return !isFitted()
    }

    fun animateToFit(callback: ZoomCallback?) {
        // When the view is already fitted, the callback is neither stored nor called, so a caller
        // waiting for onFitFinished gets no call in this case.
        if (currentZoom == fitZoom) {
            return
        }
        // onIdle calls the stored callback once after the animation settles and then clears the
        // flag; a second call before that replaces the earlier callback.
        pendingCallback = true
        zoomCallback = callback
        engine.zoomTo(fitZoom, true)
    }

    fun isFitted(): Boolean {
        return currentZoom == fitZoom
    }

    fun isAtEdge(): Boolean {
        val engine = engine
        // Example with width 1000 and realZoom 2: panX -500 gives scaled 1000, and 1000 + 1000 +
        // 0.01 > 2000, so atRight is true. panX -250 gives scaled 500, neither side holds, and the
        // result is false.
        val scaled = Math.abs(engine.panX * realZoom)
        val atLeft = scaled < 0.01f
        val atRight = scaled + width + 0.01f > width * realZoom
        return atLeft || atRight
    }


    private val zoomListener = object : ZoomEngine.Listener {
        override fun onUpdate(engine: ZoomEngine, matrix: Matrix) {
            // previousZoom changes on every matrix update, so it holds the zoom from just before
            // the latest update.
            previousZoom = currentZoom
            currentZoom = engine.zoom
        }

        override fun onIdle(engine: ZoomEngine) {
            if (pendingCallback) {
                pendingCallback = false
                zoomCallback?.onFitFinished()
            }
        }
    }

    /**
     * Kotlin runs this block, with the property initializers, before any constructor body, so the
     * listener is already registered when a constructor calls engine.zoomTo(fitZoom).
     */
    init {
        engine.addListener(zoomListener)
    }

    override fun onDoubleTap(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        // With min 1, fit 1 and max 3, a fitted view always targets 3, whatever previousZoom was,
        // and any other zoom targets 1.
        val newZoom: Float
        if (currentZoom == fitZoom) {
            newZoom = if (previousZoom > fitZoom) {
                if (fitZoom == minZoom) {
                    maxZoom
                } else {
                    minZoom
                }
            } else {
                if (fitZoom == maxZoom) {
                    minZoom
                } else {
                    maxZoom
                }
            }
        } else {
            newZoom = fitZoom
        }
        // Targets at or below fit use zoomTo; larger targets go through moveTo with the tap's x
        // and y.
        if (newZoom <= fitZoom) {
            engine.zoomTo(newZoom, true)
        } else {
            engine.moveTo(newZoom, event.x, event.y, true)
        }
        // Returning false leaves the tap unconsumed for the detector.
        return false
    }

    override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
        return false
    }

    override fun onDoubleTapEvent(event: MotionEvent?): Boolean {
        return false
    }

    /**
     * The engine's idle callback calls this only after an animateToFit call that actually started
     * an animation.
     */
    interface ZoomCallback {
        fun onFitFinished()
    }
}
