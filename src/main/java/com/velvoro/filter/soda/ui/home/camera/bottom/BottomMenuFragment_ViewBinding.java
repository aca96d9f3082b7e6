/*
 * Connects a BottomMenuFragment to its inflated layout. It looks up each view by id and assigns it
 * to the fragment's public fields, and it wires the four buttons to the fragment's click methods.
 * It also fills in the icons list and the animation duration. unbind undoes all of this, and it
 * can run only once per instance.
 */
package com.velvoro.filter.soda.ui.home.camera.bottom;

import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;
import com.velvoro.filter.soda.ui.home.camera.ShutterView;

public class BottomMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null while bindings are live. unbind sets it to null and uses that to detect a second
   * call.
   */
  private BottomMenuFragment target;

  /**
   * The clicked views are kept here so that unbind can remove their listeners. For the timer
   * button, this is the only reference.
   */
  private View viewGallery;

  private View viewShutter;

  private View viewFilter;

  private View viewTimer;

  /**
   * findRequiredView and findRequiredViewAsType throw if an id is missing from the layout, and
   * castView throws if a view has the wrong type. A layout change that drops or retypes one of
   * these ids therefore fails here.
   */
  public BottomMenuFragment_ViewBinding(final BottomMenuFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    View view;
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.bottom_menu_main_container, "field 'mainContainer'", ConstraintLayout.class);
    target.timerContainer = Utils.findRequiredViewAsType(source, R.id.bottom_menu_timer_container, "field 'timerContainer'", ConstraintLayout.class);
    target.guideTopOnOpenedFilter = Utils.findRequiredViewAsType(source, R.id.bottom_menu_filter_opened_guideline_top, "field 'guideTopOnOpenedFilter'", Guideline.class);
    view = Utils.findRequiredView(source, R.id.bottom_menu_gallery, "field 'gallery' and method 'onGalleryClick'");
    target.gallery = Utils.castView(view, R.id.bottom_menu_gallery, "field 'gallery'", ImageView.class);
    viewGallery = view;
    // DebouncingOnClickListener drops clicks that arrive too quickly after an accepted one, so a
    // double tap does not call onGalleryClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_menu_shutter, "field 'shutter' and method 'onShutterClick'");
    target.shutter = Utils.castView(view, R.id.bottom_menu_shutter, "field 'shutter'", ShutterView.class);
    viewShutter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShutterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_menu_filter, "field 'filter' and method 'onFilterClick'");
    target.filter = Utils.castView(view, R.id.bottom_menu_filter, "field 'filter'", ImageView.class);
    viewFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick();
      }
    });
    // The timer button gets a click handler only; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.bottom_menu_timer, "method 'onTimerClick'");
    viewTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimerClick();
      }
    });
    // Looks up the same ids again. The list order gallery, shutter, filter must match the
    // @BindViews declaration.
    target.icons = Utils.listOf(
        Utils.findRequiredView(source, R.id.bottom_menu_gallery, "field 'icons'"), 
        Utils.findRequiredView(source, R.id.bottom_menu_shutter, "field 'icons'"), 
        Utils.findRequiredView(source, R.id.bottom_menu_filter, "field 'icons'"));

    Resources res = source.getContext().getResources();
    // Read once at bind time from the source view's context resources.
    target.animDuration = res.getInteger(R.integer.base_view_anim_duration);
  }

  @Override
  public void unbind() {
    BottomMenuFragment target = this.target;
    // A second unbind throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.timerContainer = null;
    target.guideTopOnOpenedFilter = null;
    target.gallery = null;
    target.shutter = null;
    target.filter = null;
    target.icons = null;

    // Listeners are removed from the views, not only the references, so the layout no longer holds
    // callbacks into the fragment.
    viewGallery.setOnClickListener(null);
    viewGallery = null;
    viewShutter.setOnClickListener(null);
    viewShutter = null;
    viewFilter.setOnClickListener(null);
    viewFilter = null;
    viewTimer.setOnClickListener(null);
    viewTimer = null;

    // The superclass unbinds last, after this class has cleared its own fields.
    super.unbind();
  }
}
