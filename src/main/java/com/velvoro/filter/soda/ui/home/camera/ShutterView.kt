/*
 * Shows the camera shutter button and can spin its line image while loading. The init block
 * inflates view_shutter into this layout; the listener only looks up shutterLine when it fires, so
 * it works after inflation. startLoading runs the shared rotate animation. The listener swaps in
 * the loading drawable at start, and restores the idle drawable and zero rotation at end.
 */
package com.velvoro.filter.soda.ui.home.camera

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.velvoro.filter.soda.R

class ShutterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * One Animation instance serves every startLoading call. Setting the listener again each time
     * replaces it with the same object.
     */
    private val rotateAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_infinite)
    private val animationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            findViewById<ImageView>(R.id.shutterLine).setImageResource(R.drawable.btn_shutter_loading)
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            findViewById<ImageView>(R.id.shutterLine).rotation = 0f
            findViewById<ImageView>(R.id.shutterLine).setImageResource(R.drawable.btn_shutter_line)
        }

    }

    /**
     * Starts the rotating loading animation on the shutter line.
     */
    fun startLoading() {
        findViewById<ImageView>(R.id.shutterLine).startAnimation(rotateAnimation.apply {
            setAnimationListener(animationListener)
        })
    }

    /**
     * Stops the loading animation if it is still running.
     */
    fun stopLoading() {
        // The early return covers a line that never started loading or whose animation has already
        // ended. stopLoading restores neither drawable nor rotation itself; only onAnimationEnd
        // does that.
        if (findViewById<ImageView>(R.id.shutterLine).animation == null || findViewById<ImageView>(R.id.shutterLine).animation.hasEnded()) return
        findViewById<ImageView>(R.id.shutterLine).clearAnimation()
    }

    init {
        inflate(context, R.layout.view_shutter, this)
    }
}
