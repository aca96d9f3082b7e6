/*
 * Builds a save button that shows one of three looks, plus a spinning progress icon while a save
 * runs. The state setter sets the alpha, the enabled flag and the main icon. startProgress starts
 * the shared rotation, whose listener swaps the main icon for the progress icon; the listener's
 * end callback puts the main icon back. completeProgress, only while the rotation is still
 * running, switches to SUCCESS and clears the animation.
 */
package com.velvoro.filter.soda.ui.photo.common

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.velvoro.filter.soda.R

class SaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The animation is loaded once and reused by every startProgress call, with the same listener
     * reattached each time.
     */
    private val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_infinite)
    private val animationListener = object : Animation.AnimationListener {

        override fun onAnimationStart(anim: Animation?) {
            findViewById<ImageView>(R.id.saveMainIcon).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.saveProgressIcon).visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            findViewById<ImageView>(R.id.saveMainIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.saveProgressIcon).apply {
                // The rotation is reset so the next progress run starts from an upright icon.
                rotation = 0f
                visibility = View.INVISIBLE
            }
        }
    }

    enum class SaveViewState {
        READY, SUCCESS, PROHIBIT
    }

    /**
     * Only READY leaves the view enabled; SUCCESS keeps full alpha but disables the view. The
     * setter reads children from the inflated layout, so the initial value is not applied through
     * it.
     */
    var state: SaveViewState = SaveViewState.PROHIBIT
        set(value) {
            field = value
            when (value) {
                SaveViewState.READY -> {
                    alpha = 1f
                    isEnabled = true
                    findViewById<ImageView>(R.id.saveMainIcon).setImageResource(R.drawable.btn_down_w)
                }
                SaveViewState.SUCCESS -> {
                    alpha = 1f
                    isEnabled = false
                    findViewById<ImageView>(R.id.saveMainIcon).setImageResource(R.drawable.btn_down_comp_w)
                }
                SaveViewState.PROHIBIT -> {
                    alpha = 0.3f
                    isEnabled = false
                    findViewById<ImageView>(R.id.saveMainIcon).setImageResource(R.drawable.btn_down_w)
                }
            }

        }

    init {
        View.inflate(context, R.layout.view_save, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach resets the button to the dimmed, disabled state. This is the first time the
        // setter runs, after init has inflated the layout.
        state = SaveViewState.PROHIBIT
    }

    fun startProgress() {
        val ivSaveProgress = findViewById<ImageView>(R.id.saveProgressIcon)
        ivSaveProgress.startAnimation(rotateAnimation.apply {
            setAnimationListener(animationListener)
        })
    }

    fun completeProgress() {
        val ivSaveProgress = findViewById<ImageView>(R.id.saveProgressIcon)
        // With no animation, or one that has already ended, nothing changes and the state stays as
        // it was.
        if (ivSaveProgress.animation != null && !ivSaveProgress.animation.hasEnded()) {
            state = SaveViewState.SUCCESS
            findViewById<ImageView>(R.id.saveProgressIcon).clearAnimation()
        }
    }
}
