/*
 * ButterKnife binding for the licence screen. The constructor binds the text view and the back
 * button's click handler, and unbind clears both.
 */
package com.velvoro.filter.soda.ui.licence;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;

public class LicenceActivity_ViewBinding implements Unbinder {
  private LicenceActivity target;

  public LicenceActivity_ViewBinding(final LicenceActivity target, View source) {
    this.target = target;

    target.desc = Utils.findRequiredViewAsType(source, R.id.licence_desc, "field 'desc'", TextView.class);

    View view;
    // Fails at once if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.licence_move_back, "method 'onMoveBackClick'");
    moveBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    LicenceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so calling unbind twice throws.
    this.target = null;

    target.desc = null;

    // Detaching the listener drops its captured reference to the activity.
    this.moveBackView.setOnClickListener(null);
    this.moveBackView = null;
  }

  private View moveBackView;
}
