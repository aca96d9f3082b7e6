/*
 * Draws the settings top bar from setting_menu_top, and through ButterKnife's OnClick binding on
 * setting_top_back turns that tap into the host activity's back press, so the activity's usual
 * back handling applies.
 */
package com.velvoro.filter.soda.ui.setting.top;

import android.os.Bundle;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment;

import butterknife.OnClick;

/**
 * The settings screen's top bar; its back button leaves the screen.
 */
public class TopMenuFragment extends BaseFragment {

    public static TopMenuFragment newInstance() {
        TopMenuFragment fragment = new TopMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_menu_top;
    }

    @OnClick(R.id.setting_top_back)
    public void onCloseClick() {
        getActivity().onBackPressed();
    }
}
