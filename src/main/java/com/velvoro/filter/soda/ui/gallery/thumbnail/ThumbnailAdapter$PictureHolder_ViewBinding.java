/*
 * Wires a PictureHolder's fields to the views and resources under a given root view, and clears
 * the view fields again on unbind. The constructor looks up both views by id and fails if either
 * is absent. It reads the error color and drawable from the root view's context. Each binding can
 * be unbound only once.
 */
package com.velvoro.filter.soda.ui.gallery.thumbnail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;

public class ThumbnailAdapter$PictureHolder_ViewBinding implements Unbinder {
  private ThumbnailAdapter.PictureHolder target;

  public ThumbnailAdapter$PictureHolder_ViewBinding(ThumbnailAdapter.PictureHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.gallery_thumbnail_container, "field 'container'");
    target.pictureImage = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_image, "field 'pictureImage'", ImageView.class);
    Context context = source.getContext();
    target.errorBackGroundColor = ContextCompat.getColor(context, R.color.background_no_image);
    target.errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_thumb_no_img);
  }

  @Override
  public void unbind() {
    ThumbnailAdapter.PictureHolder target = this.target;
    // target is set to null by the first unbind, so a second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the two view fields are cleared; the error color and drawable keep their values.
    target.container = null;
    target.pictureImage = null;
  }
}
