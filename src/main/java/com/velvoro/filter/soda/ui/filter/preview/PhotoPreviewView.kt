/*
 * Drives a photo preview in a fixed order. Construction measures the fitted size and starts a
 * background bitmap load. The loader's onLoaded callback then builds the FilterRenderer on the
 * main thread, sizes the layout and applies any filter that was requested before the renderer
 * existed. A rotation recomputes the fitted size, pushes it to the renderer through queueEvent,
 * and lays the view out again according to the parent's type. Loading and rendering errors reach
 * the PreviewListener on the main thread, and release stops both the loader and the renderer.
 */
package com.velvoro.filter.soda.ui.filter.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.util.Size
import android.view.Gravity
import android.widget.FrameLayout
import com.velvoro.filter.camera_common.util.Logger
import com.velvoro.filter.soda.data.repository.FilterManager
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.ui.filter.loader.BitmapLoaderThread
import com.velvoro.filter.soda.ui.filter.loader.FilterPageType
import com.velvoro.filter.soda.ui.filter.preview.PreviewContract.PreviewBase
import com.velvoro.filter.soda.ui.filter.preview.PreviewContract.PreviewListener
import com.velvoro.filter.soda.ui.filter.preview.render.FilterRenderer
import com.otaliastudios.zoom.ZoomLayout
import com.velvoro.filter.soda.util.ImageSizes

/**
 * GL preview of a single photo: the image at [imagePath] is loaded on a background thread,
 * then rendered with the selected filter at a size fitted to the parent view and rotation.
 */
class PhotoPreviewView(ctx: Context,
                       private val repository: FilterPageType,
                       private val imagePath: String,
                       private val parentViewSize: Size,
                       rotation: Int,
                       private val stateListener: PreviewListener) :
    PreviewBase(ctx), BitmapLoaderThread.BitmapLoadListener, FilterRenderer.Callback {

    private val context = ctx
    private val tag = PhotoPreviewView::class.java.simpleName
    /**
     * Bound to the main looper, so callbacks arriving on the loader or renderer threads can be
     * posted back to the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val imageLoader: BitmapLoaderThread
    private var renderer: FilterRenderer? = null
    /**
     * Keeps only the latest filter passed to setFilter before the renderer is ready; initRenderer
     * replays it.
     */
    private var pendingFilter: FilterItem? = null
    /**
     * Set to true only inside initRenderer, after the renderer is installed.
     */
    private var ready = false
    private var rotation = rotation
    /**
     * The size last applied to the layout; rotate compares the newly fitted size against it.
     */
    private var viewSize: Size

    init {
        viewSize = computeViewSize()
        // The bitmap is requested at twice the fitted view size in each dimension. For example, a
        // 540x720 view asks for 1080x1440.
        imageLoader = BitmapLoaderThread(imagePath, Size(viewSize.width * 2, viewSize.height * 2), this)
        imageLoader.start()
    }

    private fun initRenderer(b: Bitmap) {
        // The whole setup runs on the main thread. The GL client version must be set before
        // setRenderer.
        runOnMainThread {
            setEGLContextClientVersion(2)
            renderer = FilterRenderer(
                b,
                Point(viewSize.width, viewSize.height),
                repository == FilterPageType.PHOTO
            )
            renderer?.listener = this
            setRenderer(renderer)
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
            val params = FrameLayout.LayoutParams(viewSize.width, viewSize.height)
            params.gravity = Gravity.CENTER
            layoutParams = params
            stateListener.onSizeChanged(viewSize)
            // ready is set before the pending filter is replayed, so setFilter takes its apply
            // branch instead of storing the filter again.
            ready = true
            pendingFilter?.let { setFilter(it) }
            // Re-applies the stored rotation so the renderer and the layout match the current
            // orientation.
            rotate(rotation)
        }
    }

    private fun updateRenderer(rotationValueInDegree: Int, width: Int, height: Int) {
        // The renderer update is queued as an event rather than run on the calling thread.
        queueEventSafely {
            renderer?.let { renderer ->
                renderer.requestRedraw()
                renderer.updateRotation(rotationValueInDegree, width, height)
            }
        }
    }

    /**
     * Any exception from queueEvent is logged and the runnable is dropped, so that update never
     * reaches the renderer.
     */
    private fun queueEventSafely(runnable: Runnable) {
        try {
            queueEvent(runnable)
        } catch (e : Exception) {
            Logger.error(tag, "queueEventRunnable: ", e)
        }
    }

    /**
     * The base surface callbacks may throw a NullPointerException; it is logged and ignored.
     */
    override fun surfaceCreated(texture: SurfaceTexture?) {
        try{
            super.surfaceCreated(texture)
        }   catch (e : NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun surfaceDestroyed(texture: SurfaceTexture?) {
        try{
            super.surfaceDestroyed(texture)
        }   catch (e : NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun surfaceChanged(texture: SurfaceTexture?, format: Int, width: Int, height: Int) {
        try{
            super.surfaceChanged(texture, format, width, height)
        }   catch (e : NullPointerException) {
            e.printStackTrace()
        }
    }

    override val workingImagePath: String
        get() = imagePath

    /**
     * Does nothing until the bitmap has loaded and the renderer exists.
     */
    override fun redraw() {
        if (renderer != null) {
            super.requestRender()
        }
    }

    override fun setFilter(filter: FilterItem) {
        // Before the view is ready the filter is only stored. A render is still requested at the
        // end in both cases.
        if (!ready) {
            pendingFilter = filter
        } else  {
            when (repository) {
                FilterPageType.PHOTO -> {
                    // The filter instance is built by FilterManager's photo instance from the
                    // selected item.
                    renderer?.setSubFilter(FilterManager.getPhotoInstance().selectAndCreateFilter(filter))
                }
                FilterPageType.HOME -> {
                    TODO("PhotoGLTView is not for HOME, Preview is deleted")
                }
            }
        }
        super.requestRender()
    }

    fun rotate(rotationDegree: Int) {
        // A negative angle has 360 added once, so -90 becomes 270.
        rotation = if (rotationDegree < 0) rotationDegree + 360 else rotationDegree

        // The rotation field is updated first because computeViewSize reads it.
        val size = computeViewSize()
        updateRenderer(rotation, size.width, size.height)

        // Only an unchanged size requests a render here. A changed size relies on the renderer
        // update and the new layout params below.
        if (size == viewSize) {
            super.requestRender()
        }
        val p = parent
        // The layout params type depends on the parent. A ZoomLayout gets plain frame params, a
        // FrameLayout gets centered ones, and a ConstraintLayout is constrained start and end to
        // the parent, since 0 is ConstraintLayout's PARENT_ID.
        when (p) {
            is ZoomLayout -> {
                layoutParams = FrameLayout.LayoutParams(size.width, size.height)
            }
            is FrameLayout -> {
                val params = FrameLayout.LayoutParams(size.width, size.height)
                params.gravity = Gravity.CENTER
                layoutParams = params
                // For an odd size at an even position, the view moves by one pixel. For example,
                // width 721 at x 100 moves to x 101.
                x = if (size.width % 2 == 1 && x.toInt() % 2 == 0) x + 1 else x
                y = if (size.height % 2 == 1 && y.toInt() % 2 == 0) y + 1 else y
            }
            is ConstraintLayout -> {
                var params = ConstraintLayout.LayoutParams(size.width, size.height)
                params.startToStart = 0
                params.endToEnd = 0
                layoutParams = params
            }
            else -> {
                Logger.warn(tag, "rotate : parent is not attached or not implemented")
            }
        }
        // Updated last, so the comparison above still sees the previous size.
        viewSize = size
    }

    /**
     * Always null, so callers get the image through workingImagePath.
     */
    override val workingImageBitmap: Bitmap?
        get() = null

    /**
     * The renderer is null, and skipped, if the bitmap never finished loading.
     */
    override fun release() {
        imageLoader.interrupt()
        renderer?.release()
    }

    /**
     * Each frame the renderer reports is forwarded as the listener's onLoaded on the main thread.
     */
    override fun onFrameRendered() {
        runOnMainThread {
            stateListener.onLoaded()
        }
    }

    override fun onError() {
        notifyError("Rendering failed")
    }

    /**
     * This is the loader's callback. A null bitmap takes the error path instead of building a
     * renderer.
     */
    override fun onLoaded(bitmap: Bitmap?) {
        if (bitmap != null) {
            initRenderer(bitmap)
        } else {
            onError("bitmap preparing failed")
        }
    }

    /**
     * A null loader message is replaced by a default text.
     */
    override fun onError(message: String?) {
        notifyError(message ?: "bitmap preparing failed")
    }

    /**
     * Both filter toggles do nothing before the renderer exists.
     */
    override fun enableFilter() {
        renderer?.let { renderer ->
            renderer.setBypassSubFilter(true)
            super.requestRender()
        }
    }

    override fun disableFilter() {
        renderer?.let { renderer ->
            renderer.setBypassSubFilter(false)
            super.requestRender()
        }
    }

    /**
     * Reads the image dimensions from the file on each call, then fits them within the parent
     * bounds for the current rotation.
     */
    private fun computeViewSize(): Size {
        val imageSize = ImageSizes.readImageSize(imagePath)
        val wMax = parentViewSize.width
        val hMax = parentViewSize.height
        val p = ImageSizes.fitRotated(wMax, hMax, imageSize.width, imageSize.height, rotation)
        return Size(p.x, p.y)
    }

    /**
     * Runs inline when already on the main thread, so that work happens before any tasks already
     * posted to the handler.
     */
    private fun runOnMainThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run()
        } else {
            handler.post(r)
        }
    }

    private fun notifyError(message: String) {
        runOnMainThread(Runnable { stateListener.onError(message) })
    }
}
