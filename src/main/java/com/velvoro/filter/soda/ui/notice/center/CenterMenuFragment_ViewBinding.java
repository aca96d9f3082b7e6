/*
 * ButterKnife binding for the notice centre. The base binding is set up from the view's context
 * first, and then the WebView field is bound.
 */
package com.velvoro.filter.soda.ui.notice.center;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class CenterMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CenterMenuFragment target;

  public CenterMenuFragment_ViewBinding(CenterMenuFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    target.notice = Utils.findRequiredViewAsType(source, R.id.notice_center_view, "field 'notice'", WebView.class);
  }

  @Override
  public void unbind() {
    CenterMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's own field is cleared before super.unbind, which reverses the constructor's
    // order.
    target.notice = null;

    super.unbind();
  }
}
