/*
 * Binds PhotoHolderFragment's views and resources from the inflated layout. The three views are
 * looked up by id and must exist with the expected types, and the error color and drawable are
 * resolved through ContextCompat. Unbinding sets the three view fields back to null, which the
 * fragment's progress null checks rely on, and then defers to the base binding.
 */
package com.velvoro.filter.soda.ui.photo.common.pager;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class PhotoHolderFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PhotoHolderFragment target;

  public PhotoHolderFragment_ViewBinding(PhotoHolderFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.photo_photo_image, "field 'imageView'", PhotoImageView.class);
    target.invalidText = Utils.findRequiredViewAsType(source, R.id.photo_invalid_text, "field 'invalidText'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.photo_holder_progress, "field 'progress'", ImageView.class);

    Context context = source.getContext();
    target.errorBackGroundColor = ContextCompat.getColor(context, R.color.background_no_image);
    target.errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_no_image);
  }

  @Override
  public void unbind() {
    PhotoHolderFragment target = this.target;
    // The target field doubles as the bound flag, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.invalidText = null;
    target.progress = null;

    super.unbind();
  }
}
