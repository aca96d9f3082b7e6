/*
 * Shared activity base that fixes portrait orientation, inflates the subclass layout, binds views
 * and registers the activity with the StateHolder singleton for its lifetime. onCreate also pushes
 * the activity, output folder, file name, main handler and display size into the static AppState.
 * Subclasses supply getLayoutId and use the fragment helpers to add or look up fragments by
 * container id.
 */
package com.velvoro.filter.soda.ui.base;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velvoro.filter.camera_common.AppState;
import com.velvoro.filter.camera_common.util.DisplayUtils;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.navigation.ActivityStarter;
import com.velvoro.filter.soda.navigation.Destination;
import com.velvoro.filter.soda.navigation.NotificationChannelKind;
import com.velvoro.filter.soda.navigation.PermissionDialog;
import com.velvoro.filter.soda.util.StateHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private List<Object> items = new ArrayList<>();
    private boolean isFirstVisit = true;
    private Unbinder unbinder;
    private int rootViewId = R.id.root_view;
    /**
     * Records whether this activity is registered with StateHolder, so onDestroy unregisters at
     * most once.
     */
    private StateHolder.Flag lifecycleFlag = new StateHolder.Flag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getLayoutId is called from inside super.onCreate of subclasses, so it must not depend on
        // state a subclass sets after that call.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);

        StateHolder.getInstance().register(this);
        lifecycleFlag.setEnabled(true);
        initAppState();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationChannelKind.Companion.cancelAllNotifications(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PermissionDialog.Companion.dismissAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(unbinder != null) {
            unbinder.unbind();
        }
        if(lifecycleFlag.isEnabled()) {
            StateHolder.getInstance().unregister(this);
            lifecycleFlag.setEnabled(false);
        }
    }

    /**
     *
     * @return width / height
     */
    protected float getAspectRatio() {
        // Example: a 1080 x 1920 display gives 1080 / 1920 = 0.5625; the float cast keeps the
        // fraction, which integer division would drop to 0.
        Point point = DisplayUtils.getDisplaySize(getWindowManager());
        return (float) point.x / point.y;
    }

    protected void addFragment(int fragmentContainer, BaseFragment fragment, boolean allowStateLoss) {
        // Returns without adding when the container already holds a fragment, for example one the
        // fragment manager restored after the activity was recreated.
        if(getSupportFragmentManager().findFragmentById(fragmentContainer) != null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragmentContainer, fragment);
        // commitAllowingStateLoss lets the caller add after onSaveInstanceState, where a plain
        // commit throws IllegalStateException.
        if(allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    /**
     * @return true if fragment exists, false otherwise.
     */
    protected boolean hasFragment(int fragmentId) {
        return getSupportFragmentManager().findFragmentById(fragmentId) != null;
    }

    protected BaseFragment findFragment(int fragmentId) {
        // The cast throws ClassCastException if the container holds a fragment that is not a
        // BaseFragment; an empty container yields null.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(fragmentId);
    }

    /**
     * @return layout resource id
     */
    protected abstract int getLayoutId();

    /**
     * Finishes this activity first, then starts the front destination from it.
     */
    public void navigateToFront() {
        finish();
        ActivityStarter.Companion.start(this, Destination.FrontDestination.INSTANCE);
    }

    private void initAppState() {
        AppState.setContext(this);
        AppState.setOutputPath(App.getAppFolder());
        AppState.setFileName(App.getAppName());
        AppState.setHandler(App.getMainHandler());
        AppState.setPreviewSize(DisplayUtils.getDisplaySize(getWindowManager()));
    }

}
