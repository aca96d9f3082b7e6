/*
 * ButterKnife binding for the notice top bar. It wires the back button's click to onMoveBackClick,
 * and unbind detaches it before the base binding is released.
 */
package com.velvoro.filter.soda.ui.notice.top;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class TopMenuFragment_ViewBinding extends BaseFragment_ViewBinding {

  private TopMenuFragment target;

  public TopMenuFragment_ViewBinding(final TopMenuFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    View view;
    // Fails at once if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.notice_top_move_back, "method 'onMoveBackClick'");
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
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target makes a second unbind throw. The fragment has no bound fields to clear here.
    target = null;

    moveBackView.setOnClickListener(null);
    moveBackView = null;

    super.unbind();
  }

  private View moveBackView;
}
