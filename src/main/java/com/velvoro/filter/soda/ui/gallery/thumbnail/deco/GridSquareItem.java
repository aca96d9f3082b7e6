/*
 * A LinearLayout that always measures as a square: both dimensions use the width spec, so the
 * height follows whatever width the parent grid gives each cell.
 */
package com.velvoro.filter.soda.ui.gallery.thumbnail.deco;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GridSquareItem extends LinearLayout {
    /**
     * The three constructors match the View ones, so the item can be built in code or inflated
     * from XML, with or without a default style attribute.
     */
    public GridSquareItem(Context context) {
        super(context);
    }


    public GridSquareItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridSquareItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both dimensions so the item stays square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
