/*
 * Main camera screen. It hosts a CameraFragment, keeps a set of system UI flags and reapplies
 * them, and allows camera use only once the ESSENTIAL permission group is granted. On create it
 * runs the rating and tracking calls, creates a lifecycle helper for rotation tracking, hides the
 * navigation bar on tall screens, and adds the fragment. Each time the window gains focus while
 * the fragment is resumed, the flags are reapplied and permissions are checked. A grant opens the
 * camera. A refusal either finishes the activity or offers the app details screen, and its result
 * repeats the request.
 */
package com.velvoro.filter.soda.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cpaleadtrackingsdk.CPAleadTrack;
import com.facebook.adx.custom.utils.RateUtil;
import com.velvoro.filter.camera_common.orientation.LifecycleHelper;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.navigation.ActivityStarter;
import com.velvoro.filter.soda.navigation.Destination;
import com.velvoro.filter.soda.navigation.PermissionDialog;
import com.velvoro.filter.soda.navigation.PermissionGroup;
import com.velvoro.filter.soda.ui.base.BaseActivity;
import com.velvoro.filter.soda.ui.common.RotationTracker;
import com.velvoro.filter.soda.ui.home.camera.CameraFragment;
import com.velvoro.filter.soda.util.LocaleUtils;

/**
 * This is the root activity which has a {@link CameraFragment} hosted.
 */
public class HomeActivity extends BaseActivity {
    @BindView(R.id.root_view)
    public View rootView;
    @BindView(R.id.home_camera_container)
    public FrameLayout cameraContainer;

    @BindView(R.id.permission_rational_title)
    public TextView permissionRationalTitle;

    @BindView(R.id.permission_rational_desc)
    public TextView permissionRationalDesc;

    private final int rootViewId = R.id.root_view;
    private final int cameraContainerId = R.id.home_camera_container;
    private CameraFragment cameraFragment;
    /**
     * Started with a new RotationTracker on every resume and stopped on every pause, so rotation
     * is followed only while the screen is in the foreground.
     */
    private LifecycleHelper helper;
    private View decorView;
    /**
     * Read from the decor view at create time and widened for tall screens. applyUiVisibility
     * writes it back on focus gain and after permission grants.
     */
    private int uiVisibility;

    private static final String TAG = HomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        RateUtil.show(this, 2);

        CPAleadTrack.track(this);

        helper = LifecycleHelper.create(this);

        decorView = getWindow().getDecorView();
        uiVisibility = getWindow().getDecorView().getSystemUiVisibility();


        // Hide the navigation bar when the screen ratio is at least 9:16.
        if (getAspectRatio() >= 0.5625f) {
            uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // IMMERSIVE_STICKY lets a swipe show the bars for a moment without clearing the hide
            // flag.
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // The fragment is attached before the flags are first applied.
        setupCameraFragment();

        applyUiVisibility();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.start(RotationTracker.create());
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.stop();
        // Camera settings are saved on every pause.
        App.getCameraSettings().save();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is returning from the app details screen, where permissions may have changed.
        // The request runs again: a grant reapplies the flags and opens the camera, and any kind
        // of refusal now finishes the activity.
        if (requestCode == Destination.AppDetailsDestination.INSTANCE.getRequestCode()) {
            PermissionGroup.ESSENTIAL
                    .withGrantListener(
                            () -> {
                                applyUiVisibility();
                                cameraFragment.openCamera();
                            })
                    .withRevokeListener(this::finish)
                    .withDoNotRequestListener(denied -> finish())
                    .request(this);
        }
        // This runs after every activity result, not only after the app details one.
        App.resumeCamera();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isFinishing()) {
            // Permission checks wait until the fragment is resumed. They also run if no fragment
            // exists yet.
            if (cameraFragment == null || cameraFragment.isResumed()) {
                applyUiVisibility();
                checkPermissions();
            }
        }
    }

    // Touch events are swallowed while the camera fragment does not accept them.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the fragment reports it is not touchable, the expression short-circuits to true. The
        // event then counts as handled and reaches no view. This relies on cameraFragment being
        // set in onCreate.
        return !cameraFragment.isTouchable() || super.dispatchTouchEvent(ev);
    }

    private void setupCameraFragment() {
        // If hasFragment finds a fragment already in the container, findFragment returns it and it
        // is reused. Otherwise a new instance is created.
        cameraFragment = hasFragment(cameraContainerId)
                ? (CameraFragment) findFragment(cameraContainerId)
                : CameraFragment.newInstance();
        addFragment(cameraContainerId, cameraFragment, false);
    }

    private void checkPermissions() {
        // Nothing happens while the denial dialog is showing, so a focus change does not start a
        // second request on top of it.
        if (PermissionDialog.DENIAL_PERMISSION.isShowing()) return;

        // The rationale text appears only when both conditions hold: the platform says a rationale
        // applies, and the locale is Korean. The title is formatted as the app name and the
        // essential-permission label joined by a space, inside square brackets.
        if (PermissionGroup.ESSENTIAL.shouldShowRationale(this) && LocaleUtils.isKorean()) {
            String permissionTitle = getString(R.string.app_name) + " " + getString(R.string.permission_essential);
            permissionRationalTitle.setText(String.format("[%s]", permissionTitle));
            permissionRationalDesc.setText(getString(R.string.permission_rational_camera_storage));
            permissionRationalTitle.setVisibility(View.VISIBLE);
            permissionRationalDesc.setVisibility(View.VISIBLE);
        }

        // On grant, the rationale text is hidden, the fragment is notified and the camera opens.
        // On revoke, the activity finishes. On a permanent denial, the denial dialog is shown: its
        // positive action opens app details, handled in onActivityResult, and its negative action
        // finishes the activity.
        PermissionGroup.ESSENTIAL
                .withGrantListener(() -> {
                    applyUiVisibility();
                    permissionRationalTitle.setVisibility(View.INVISIBLE);
                    permissionRationalDesc.setVisibility(View.INVISIBLE);
                    cameraFragment.onPermissionGranted();
                    cameraFragment.openCamera();
                })
                .withRevokeListener(this::finish)
                .withDoNotRequestListener(denied -> PermissionDialog.DENIAL_PERMISSION
                        .setPositiveListener((dialog, which) -> ActivityStarter.Companion.start(this, Destination.AppDetailsDestination.INSTANCE))
                        .setNegativeListener((dialog, which) -> finish())
                        .show(this, denied))
                .request(this);
    }

    /**
     * Writes the stored flags back to the decor view.
     */
    private void applyUiVisibility() {
        decorView.setSystemUiVisibility(uiVisibility);
    }


}
