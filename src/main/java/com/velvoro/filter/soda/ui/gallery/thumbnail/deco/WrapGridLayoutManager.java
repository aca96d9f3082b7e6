/*
 * A GridLayoutManager whose only change is that each layout pass is wrapped in a catch for
 * IndexOutOfBoundsException.
 */
package com.velvoro.filter.soda.ui.gallery.thumbnail.deco;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velvoro.filter.camera_common.util.Logger;

/**
 * A grid that survives RecyclerView's "inconsistency detected" when the adapter grows by item
 * changes: the layout pass is dropped and the next one catches up.
 */
public class WrapGridLayoutManager extends GridLayoutManager {

    private static final String TAG = "WrapGridLayoutManager";

    /**
     * Orientation and other defaults come from GridLayoutManager's two-argument constructor.
     */
    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }
}
