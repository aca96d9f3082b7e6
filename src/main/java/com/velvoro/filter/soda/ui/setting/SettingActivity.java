/*
 * Hosts the settings screen from the activity_setting layout and fills its top, center and bottom
 * slots with one menu fragment each while the activity is created. Each menu fragment handles its
 * own behaviour.
 */
package com.velvoro.filter.soda.ui.setting;

import android.os.Bundle;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseActivity;
import com.velvoro.filter.soda.ui.setting.bottom.BottomMenuFragment;
import com.velvoro.filter.soda.ui.setting.center.CenterMenuFragment;
import com.velvoro.filter.soda.ui.setting.top.TopMenuFragment;

public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity";

    /**
     * Container ids for the three slots, each paired with one fragment in addMenuFragments.
     */
    private final int topContainerId = R.id.setting_container_top;
    private final int centerContainerId = R.id.setting_container_center;
    private final int bottomContainerId = R.id.setting_container_bottom;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base activity is set up before the fragments are added.
        addMenuFragments();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Adds the fragments top to bottom, passing false as the third argument to addFragment for
     * each.
     */
    private void addMenuFragments() {
        addFragment(topContainerId, TopMenuFragment.newInstance(), false);
        addFragment(centerContainerId, CenterMenuFragment.newInstance(), false);
        addFragment(bottomContainerId, BottomMenuFragment.newInstance(), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

}
