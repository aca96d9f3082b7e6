/*
 * Binds the top settings screen's back view so a click calls the fragment's onCloseClick, and
 * undoes that binding on unbind before the base class clears its own.
 */
package com.velvoro.filter.soda.ui.setting.top;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class TopMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
    private TopMenuFragment target;
    private View backView;

    public TopMenuFragment_ViewBinding(final TopMenuFragment target, View source) {
        super(target, source.getContext());
        this.target = target;
        // Fails at bind time if the layout lacks setting_top_back.
        View view = Utils.findRequiredView(source, R.id.setting_top_back, "method 'onCloseClick'");
        backView = view;
        // The debouncing listener drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        // Removing the listener drops the anonymous class's hold on the fragment.
        backView.setOnClickListener(null);
        backView = null;
        super.unbind();
    }
}
