/*
 * A tile view that inflates its own layout, reads its text, icon and two background colors from
 * XML attributes, and switches the root background's fill between the normal and pressed color as
 * touches go down and up. The init block must inflate before applyAttributes runs, because that
 * step writes into the inflated child views and the root background.
 */
package com.velvoro.filter.soda.ui.front

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.velvoro.filter.soda.R
import kotlinx.android.synthetic.main.view_front_entrance.view.*

/**
 * Entrance view to camera and gallery.
 */
class FrontEntranceView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
  // These values are passed straight to the TypedArray getters, so each must equal the index of
  // the matching attribute in R.styleable.FrontEntranceView.
  private enum class Attr(val value: Int) {
    Color(0),
    ColorOver(1),
    Icon(2),
    Text(3)
  }

  private val defaultIconRes = android.R.drawable.ic_menu_help
  private val defaultColor = ContextCompat.getColor(context, android.R.color.black)
  private var iconRes: Int = defaultIconRes
  private var color: Int = defaultColor
  // colorOver falls back to the same default as color, so a tile with no pressed color attribute
  // shows no change when touched.
  private var colorOver: Int = defaultColor

  init {
    View.inflate(context, R.layout.view_front_entrance, this)
    applyAttributes(context, attrs)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    // The root view of the inflated layout must have a GradientDrawable background, or the cast
    // throws. setColor recolors that drawable in place.
    when (event?.action) {
      MotionEvent.ACTION_DOWN -> {
        (root.background as GradientDrawable).setColor(colorOver)
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        (root.background as GradientDrawable).setColor(color)
      }
    }
    // Calling super keeps the normal click handling, so a listener set with setOnClickListener
    // still fires after the color change.
    return super.onTouchEvent(event)
  }

  private fun applyAttributes(context: Context, attrs: AttributeSet?) {
    val typedArray = context.theme.obtainStyledAttributes(
      attrs,
      R.styleable.FrontEntranceView,
      0,
      0
    )

    try {
      // A missing text attribute yields null, which leaves the label empty.
      text.text = typedArray.getString(Attr.Text.value)
      iconRes = typedArray.getResourceId(Attr.Icon.value, defaultIconRes)
      icon.setImageResource(iconRes)
      color = typedArray.getColor(Attr.Color.value, defaultColor)
      (root.background as GradientDrawable).setColor(color)
      colorOver = typedArray.getColor(Attr.ColorOver.value, defaultColor)
    } finally {
      // Recycling in finally returns the TypedArray even when a view lookup or the cast above
      // throws.
      typedArray.recycle()
    }
  }
}
