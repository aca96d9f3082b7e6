/*
 * Shows the open-source licence text, which is read from an app asset when the screen is created.
 * Both the on-screen back button and the back key close the screen.
 */
package com.velvoro.filter.soda.ui.licence;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velvoro.filter.camera_common.util.FileUtil;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseActivity;

public class LicenceActivity extends BaseActivity {
	
    private static final String TAG = "LicenceActivity";
	
    /**
     * Static, so the resource lookup runs once, when the class is first initialised, and every
     * instance shares the result.
     */
    private static final String fileName = App.getResString(R.string.file_name_open_source_licence);
	
	@BindView(R.id.licence_desc) public TextView desc;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_licence;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        showLicenceText();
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
    
    private void showLicenceText() {
    	// Reads the whole asset named by fileName into one string and shows it unchanged in desc,
    	// which must already be bound.
    	String value = FileUtil.readAsset(getApplicationContext(), fileName, true);
    	desc.setText(value);
    }
	
	@OnClick(R.id.licence_move_back)
	public void onMoveBackClick() {
		finish();
	}

}
