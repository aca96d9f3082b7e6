/*
 * Binds GalleryActivity's annotated fields. The constructor looks up each view by id in the given
 * source view, checks its type, and reads the animation duration and the load-error string from
 * the source context's resources. unbind sets the view fields to null and can run only once per
 * binding.
 */
package com.velvoro.filter.soda.ui.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;

public class GalleryActivity_ViewBinding implements Unbinder {
  private GalleryActivity target;

  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given class; the quoted field name
    // identifies which binding failed.
    target.galleryContainer = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_container, "field 'galleryContainer'", FrameLayout.class);
    target.folderContainer = Utils.findRequiredViewAsType(source, R.id.gallery_folder_container, "field 'folderContainer'", FrameLayout.class);
    target.menuContainer = Utils.findRequiredViewAsType(source, R.id.gallery_top_menu_container, "field 'menuContainer'", FrameLayout.class);
    target.permissionRationalContainer = Utils.findRequiredViewAsType(source, R.id.gallery_permission_rational_container, "field 'permissionRationalContainer'", ConstraintLayout.class);
    target.rootView = Utils.findRequiredView(source, R.id.gallery_root_view, "field 'rootView'");
    target.permissionRationalTitle = Utils.findRequiredViewAsType(source, R.id.permission_rational_title, "field 'permissionRationalTitle'", TextView.class);
    target.permissionRationalDesc = Utils.findRequiredViewAsType(source, R.id.permission_rational_desc, "field 'permissionRationalDesc'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.animDuration = res.getInteger(R.integer.base_view_anim_duration);
    target.loadErrorMsg = res.getString(R.string.error_load_picture);
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // A second unbind call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; animDuration and loadErrorMsg keep their values.
    target.galleryContainer = null;
    target.folderContainer = null;
    target.menuContainer = null;
    target.permissionRationalContainer = null;
    target.rootView = null;
    target.permissionRationalTitle = null;
    target.permissionRationalDesc = null;
  }
}
