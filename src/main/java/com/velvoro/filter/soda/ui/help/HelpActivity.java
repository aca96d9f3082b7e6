/*
 * Help screen with a title, a description, a back control and a button that opens a help link
 * through ActivityStarter. HelpActivity_ViewBinding binds its views and click methods.
 */
package com.velvoro.filter.soda.ui.help;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.navigation.ActivityStarter;
import com.velvoro.filter.soda.navigation.Destination;
import com.velvoro.filter.soda.ui.base.BaseActivity;

public class HelpActivity extends BaseActivity {

    private static final String TAG = HelpActivity.class.getSimpleName();

    @BindView(R.id.help_top_title)
    public TextView title;

    @BindView(R.id.help_desc)
    public TextView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateDescription();
    }

    private void updateDescription() {
        // Below Android M (API 23) the description is replaced with a variant string. From M up,
        // the text set in the layout stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            desc.setText(getString(R.string.help_translate_content_no_special));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A back press also goes through onMoveBackClick, the same path as the on-screen back
        // control.
        onMoveBackClick();
    }

    @OnClick(R.id.help_move_back)
    public void onMoveBackClick() {
        finish();
    }

    @OnClick(R.id.help_button)
    public void onDescriptionAndResourceClick() {
        // The destination is a Kotlin object singleton, reached from Java through INSTANCE.
        // ActivityStarter's start method is likewise reached through Companion.
        ActivityStarter.Companion.start(this, Destination.HelpLinkDestination.INSTANCE);
    }
}
