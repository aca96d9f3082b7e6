/*
 * Seek bar laid out and driven vertically. It swaps width and height when measuring and sizing,
 * rotates the canvas by -90 degrees before normal drawing, and maps touch y to progress itself,
 * with the top at max and the bottom at 0. It keeps its own change listener and calls it directly
 * from touch handling, so a listener must be set before the first touch, or ACTION_DOWN throws.
 */
package com.velvoro.filter.soda.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends android.support.v7.widget.AppCompatSeekBar {


    /**
     * Kept here instead of in the superclass, so only touches reach it; setProgress from code
     * never calls it.
     */
    private SeekBar.OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        listener=l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running onSizeChanged with the current size has the superclass lay out the track and
        // thumb again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass sees height as width, matching the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures with swapped specs, then swaps the result back so the view takes its vertical
        // shape.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating about the origin moves the content out of view; the translate by -height in
        // rotated space brings it back so the bar runs bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }

        // Example: max 100, height 400, y 100 gives 100 - 25 = 75. A touch above the view, such as
        // y -8, gives 102 and is ignored below.
        int progress=getMax()-(int) (getMax()*event.getY()/getHeight());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start of tracking is reported even when the down lands out of range.
                listener.onStartTrackingTouch(this);
                if (progress<0 || progress>getMax()) {
                    return true;
                }
                super.setProgress(progress);
                listener.onProgressChanged(this, progress, true);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (progress<0 || progress>getMax()) {
                    return true;
                }

                super.setProgress(progress);
                listener.onProgressChanged(this, progress, true);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
                listener.onStopTrackingTouch(this);
                break;

            case MotionEvent.ACTION_CANCEL:
                listener.onStopTrackingTouch(this);
                break;
        }
        // Every event is consumed while enabled, including actions not handled above.
        return true;
    }
}
