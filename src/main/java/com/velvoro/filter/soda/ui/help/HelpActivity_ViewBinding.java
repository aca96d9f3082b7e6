/*
 * Binds HelpActivity's title and description fields and connects its back and help controls to
 * their click methods through debouncing listeners. unbind reverses all of this and may run only
 * once.
 */
package com.velvoro.filter.soda.ui.help;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  /**
   * Neither view is a field of the activity. They are held here only so unbind can detach their
   * listeners.
   */
  private View moveBackView;
  private View descriptionView;

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView, so a
    // layout mismatch fails at bind time.
    target.title = Utils.findRequiredViewAsType(source, R.id.help_top_title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.help_desc, "field 'desc'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.help_move_back, "method 'onMoveBackClick'");
    moveBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_button, "method 'onDescriptionAndResourceClick'");
    descriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDescriptionAndResourceClick();
      }
    });
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.desc = null;

    // Clearing the listeners releases the anonymous classes that hold the activity.
    moveBackView.setOnClickListener(null);
    moveBackView = null;
    descriptionView.setOnClickListener(null);
    descriptionView = null;
  }
}
