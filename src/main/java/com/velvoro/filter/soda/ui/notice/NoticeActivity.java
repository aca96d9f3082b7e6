/*
 * Builds the notice screen: getLayoutId supplies activity_notice to the base activity, and
 * onCreate, after the base class has run, adds a fresh top menu fragment to notice_container_top
 * and then a center menu fragment to notice_container_center.
 */
package com.velvoro.filter.soda.ui.notice;

import android.os.Bundle;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseActivity;
import com.velvoro.filter.soda.ui.notice.center.CenterMenuFragment;
import com.velvoro.filter.soda.ui.notice.top.TopMenuFragment;

/**
 * The notice screen: a top bar and the notice page.
 */
public class NoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment(R.id.notice_container_top, TopMenuFragment.newInstance(), false);
        addFragment(R.id.notice_container_center, CenterMenuFragment.newInstance(), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice;
    }
}
