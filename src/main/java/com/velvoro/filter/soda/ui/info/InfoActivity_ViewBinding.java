/*
 * ButterKnife binding for the info screen. The constructor finds the version label and both
 * buttons in the inflated view and wires each button to its handler, and unbind undoes all of
 * that.
 */
package com.velvoro.filter.soda.ui.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;

public class InfoActivity_ViewBinding implements Unbinder {

	private InfoActivity target;

	public InfoActivity_ViewBinding(final InfoActivity target, View source) {
		this.target = target;
		target.version = Utils.findRequiredViewAsType(source, R.id.program_info_version, "field 'version'", TextView.class);
		View view;
		// findRequiredView fails at once if the layout lacks this id, rather than leaving a null
		// to surface later.
		view = Utils.findRequiredView(source, R.id.program_info_move_back, "method 'onMoveBackClick'");
		moveBackView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onMoveBackClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.program_info_open_source_licence, "method 'onOpenSourceLicence'");
		openSourceLicenceView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onOpenSourceLicence();
			}
		});
	}

	@Override
	public void unbind() {
		InfoActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target first makes a second unbind call throw instead of repeating the work.
		this.target = null;

		target.version = null;

		// Removing the listeners drops the reference to the activity that they hold through the
		// captured target.
		moveBackView.setOnClickListener(null);
		moveBackView = null;
		openSourceLicenceView.setOnClickListener(null);
		openSourceLicenceView = null;
	}

	/**
	 * Kept only so that unbind can detach this button's listener.
	 */
	private View moveBackView;

	private View openSourceLicenceView;
}
