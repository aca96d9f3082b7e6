/*
 * Binds the fragment's grid, empty-folder text and shadow overlay from the given root view, after
 * the base binding has used the root's context. Each lookup fails if its view is missing or has
 * the wrong type. unbind clears these three fields and then runs the base unbind, and it throws if
 * called a second time.
 */
package com.velvoro.filter.soda.ui.gallery.thumbnail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class ThumbnailFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ThumbnailFragment target;

  public ThumbnailFragment_ViewBinding(ThumbnailFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_recycler, "field 'recyclerView'", RecyclerView.class);
    target.zeroPictureText = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_no_picture, "field 'zeroPictureText'", TextView.class);
    target.shadowView = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_shadow, "field 'shadowView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ThumbnailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.zeroPictureText = null;
    target.shadowView = null;

    super.unbind();
  }
}
