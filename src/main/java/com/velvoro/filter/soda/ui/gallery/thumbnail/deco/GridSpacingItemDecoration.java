package com.velvoro.filter.soda.ui.gallery.thumbnail.deco;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GridSpacingItemDecoration";
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        // Spacing is rounded to a multiple of spanCount so each column's share divides evenly.
        // With spanCount 3 and spacing 10, quotient 3 gives 9 versus 12, and 9 is nearer.
        this.spacing = nearestMultiple(spanCount, spacing);
        this.includeEdge = includeEdge;
    }


    // Rounds value to the nearest multiple of multiples; ties go to the upper one.
    private int nearestMultiple(int multiples, int value) {
        // multiples must be nonzero, since it divides here.
        int quotient = value / multiples;
        int lower = quotient * multiples;
        int upper = multiples * (quotient + 1);
        return value - lower < upper - value ? lower : upper;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        int position = parent.getChildAdapterPosition(view); // item position
        // The column comes straight from the position, so every item is assumed to span one
        // column.
        int column = position % spanCount; // item column
        if (includeEdge) {
            int spacing = this.spacing;
            // spanCount 3, spacing 9 gives left/right of 9/3, 6/6 and 3/9, so each gap between
            // columns totals 9.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            int spacing = this.spacing;
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
