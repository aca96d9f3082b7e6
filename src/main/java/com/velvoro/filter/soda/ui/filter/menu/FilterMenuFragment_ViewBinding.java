/*
 * Fills the fragment's view fields with views found by id in the inflated layout, and routes
 * touches on the slider container to onTouchSliderContainerArea. unbind nulls those fields and
 * removes the listener. It may run only once; a second call throws IllegalStateException.
 */
package com.velvoro.filter.soda.ui.filter.menu;

import android.annotation.SuppressLint;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class FilterMenuFragment_ViewBinding extends BaseFragment_ViewBinding {

    private FilterMenuFragment target;

    /**
     * Kept so that unbind can remove the touch listener after the fragment's own field has been
     * cleared.
     */
    private View sliderContainerView;

    @SuppressLint("ClickableViewAccessibility")
    public FilterMenuFragment_ViewBinding(final FilterMenuFragment target, View source) {
        super(target, source.getContext());

        this.target = target;

        View view;

        target.slider = (SeekBar) Utils.findRequiredViewAsType(source, R.id.filter_menu_slider, "field 'slider'", SeekBar.class);
        target.sliderVal = (TextView) Utils.findRequiredViewAsType(source, R.id.filter_menu_slider_value, "field 'sliderVal'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.filter_menu_recycler, "field 'recyclerView'", RecyclerView.class);

        target.coachMarkGuideEnd = Utils.findRequiredViewAsType(source, R.id.filter_menu_coach_mark_guideline_end, "field 'coachMarkGuideEnd'", Guideline.class);
        target.coachMarkGuideStart = Utils.findRequiredViewAsType(source, R.id.filter_menu_coach_mark_guideline_start, "field 'coachMarkGuideStart'", Guideline.class);
        target.coachMark = Utils.findRequiredViewAsType(source, R.id.filter_menu_coach_mark, "field 'coachMark'", TextView.class);

        // One lookup serves both the field and the touch listener, so the error message names both
        // if the view is missing.
        view = Utils.findRequiredView(source, R.id.filter_menu_slider_container, "field 'sliderContainer' and method 'onTouchSliderContainerArea'");

        target.sliderContainer = Utils.castView(view, R.id.filter_menu_slider_container, "field 'sliderContainer'", ConstraintLayout.class);

        sliderContainerView = view;

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The fragment's return value decides whether the touch is consumed.
                return target.onTouchSliderContainerArea(v, event);
            }
        });
    }

    @Override
    public void unbind() {
        FilterMenuFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The target is cleared first, so a repeated unbind fails at the check above.
        this.target = null;

        target.coachMarkGuideStart = null;
        target.coachMarkGuideEnd = null;
        target.recyclerView = null;
        target.sliderContainer = null;
        target.slider = null;
        target.sliderVal = null;
        target.coachMark = null;

        sliderContainerView.setOnTouchListener(null);

        sliderContainerView = null;

        super.unbind();
    }
}
