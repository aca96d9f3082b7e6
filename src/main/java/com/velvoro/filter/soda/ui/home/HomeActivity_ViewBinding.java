/*
 * Binds HomeActivity's four view fields from the inflated layout. Unlike the other bindings, it
 * connects no click listeners, so unbind only clears the fields and may run only once.
 */
package com.velvoro.filter.soda.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * Each findRequired call throws when its id is absent. A layout that lacks any of these views
   * therefore fails here, not later.
   */
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // rootView is looked up as a plain View, so no type check is made for it.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.cameraContainer = Utils.findRequiredViewAsType(source, R.id.home_camera_container, "field 'cameraContainer'", FrameLayout.class);
    target.permissionRationalTitle = Utils.findRequiredViewAsType(source, R.id.permission_rational_title, "field 'permissionRationalTitle'", TextView.class);
    target.permissionRationalDesc = Utils.findRequiredViewAsType(source, R.id.permission_rational_desc, "field 'permissionRationalDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.cameraContainer = null;
    target.permissionRationalTitle = null;
    target.permissionRationalDesc = null;
  }
}
