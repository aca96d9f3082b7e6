/*
 * Binding that copies the photo rotation duration from an integer resource into
 * BaseFragment.rotateDuration; unbind has no views to release.
 */
package com.velvoro.filter.soda.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.velvoro.filter.soda.R;

public class BaseFragment_ViewBinding implements Unbinder {
     /**
      * Delegates to the context constructor using the source view's context.
      */
     @Deprecated public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this(target, source.getContext());
  }

  public BaseFragment_ViewBinding(BaseFragment target, Context context) {
    Resources res = context.getResources();
    target.rotateDuration = res.getInteger(R.integer.photo_image_rotate_anim_duration);
  }

  @Override
  public void unbind() {
  }
}
