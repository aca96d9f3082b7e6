/*
 * Connects TopMenuFragment's views and click handlers to an inflated layout, and undoes this once
 * in unbind. The constructor looks up each view by id and stores it in the fragment's
 * package-visible fields. A missing view, or one of the wrong type, throws at bind time. The close
 * and folder-area clicks go through debouncing listeners that drop rapid repeat taps. unbind
 * clears the fields and listeners first, then calls the base binding.
 */
package com.velvoro.filter.soda.ui.gallery.top;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class TopMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  private TopMenuFragment target;

  /**
   * These are kept only so unbind can remove their listeners. The folder area has no field on the
   * fragment, so this is its only reference.
   */
  private View closeView;
  private View itemContainerView;

  public TopMenuFragment_ViewBinding(final TopMenuFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    View view;
    target.folderNameView = Utils.findRequiredViewAsType(source, R.id.gallery_top_folder_name, "field 'folderNameView'", TextView.class);
    target.numberView = Utils.findRequiredViewAsType(source, R.id.gallery_top_nums, "field 'numberView'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.gallery_top_arrow, "field 'arrow'", ImageView.class);
    // The close view is looked up once. It is used both for the close field and for the click
    // listener.
    view = Utils.findRequiredView(source, R.id.gallery_top_close, "field 'close' and method 'onCloseClicked'");
    target.close = Utils.castView(view, R.id.gallery_top_close, "field 'close'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_top_item_container, "method 'onItemContainerClicked'");
    itemContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemContainerClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    TopMenuFragment target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.folderNameView = null;
    target.numberView = null;
    target.arrow = null;
    target.close = null;

    // Removing the listeners also drops the anonymous classes' references to the fragment.
    closeView.setOnClickListener(null);
    closeView = null;
    itemContainerView.setOnClickListener(null);
    itemContainerView = null;

    // The base binding is released last, after this class's own references.
    super.unbind();
  }
}
