/*
 * Shows the app's version and offers two actions: closing the screen and opening the open-source
 * licence screen. onCreate fills the version label once, and the generated binding class connects
 * the two buttons to onMoveBackClick and onOpenSourceLicence.
 */
package com.velvoro.filter.soda.ui.info;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.navigation.ActivityStarter;
import com.velvoro.filter.soda.navigation.Destination;
import com.velvoro.filter.soda.ui.base.BaseActivity;

public class InfoActivity extends BaseActivity {
	
    private static final String TAG = "InfoActivity";
	
	@BindView(R.id.program_info_version) public TextView version;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // version must already be bound here, or setText would hit a null field.
        showVersion();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onMoveBackClick();
	}

    private void showVersion() {
        StringBuilder value = new StringBuilder(App.getVersionName(false));
        // Puts the prefix in front, so a version name of "1.2.0" is shown as "v.1.2.0".
        version.setText(value.insert(0,"v."));
    }
	
	@OnClick(R.id.program_info_move_back)
	public void onMoveBackClick() {
		finish();
	}

	@OnClick(R.id.program_info_open_source_licence)
	public void onOpenSourceLicence() {
		ActivityStarter.Companion.start(this, Destination.LicenceDestination.INSTANCE);
	}
}
