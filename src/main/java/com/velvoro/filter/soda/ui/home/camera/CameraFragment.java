/*
 * Shows the camera screen and hands its work to a CameraPresenter, created in onCreate. The
 * presenter calls back through the CameraView methods to move masks, show the countdown and swap
 * filter names. Touches on the camera view go to a CameraGestureListener, whose gestures land in
 * onGesture and are routed to the presenter and, for filter swipes, to the child filter menu. The
 * camera runs only after openCamera and from then on follows onResume and onPause; the presenter
 * is released in onDestroy.
 */
package com.velvoro.filter.soda.ui.home.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.velvoro.filter.camera_common.camera1.view.CameraViewEx;
import com.velvoro.filter.camera_common.util.DisplayUtils;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.ui.base.BaseFragment;
import com.velvoro.filter.soda.ui.base.BaseGestureListener;
import com.velvoro.filter.soda.ui.common.VerticalSeekBar;
import com.velvoro.filter.soda.ui.filter.menu.FilterMenuFragment;
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation.Direction;
import com.velvoro.filter.soda.ui.home.camera.bottom.BottomMenuFragment;

/**
 * The camera screen: the filtered preview with its masks, focus ring, exposure bar, countdown and
 * filter name, the filter strip and the bottom bar. Taps focus within the focus area. CameraPresenter drives it; touches reach it
 * through CameraGestureListener.
 */
public class CameraFragment extends BaseFragment implements CameraView, BaseGestureListener.GestureCallback {

    /**
     * Created once per fragment instance before the view exists, and kept until onDestroy.
     */
    private CameraPresenter presenter;
    private CameraGestureListener gestureListener;
    /**
     * Set by openCamera and never cleared, so the lifecycle callbacks forward to the presenter
     * only after openCamera has run.
     */
    private boolean cameraOpened;
    /**
     * Cleared by prepareCapture and set again by showSwipeHint or setSwipeEnabled; read through
     * isTouchable.
     */
    private boolean touchable = true;

    private CameraViewEx cameraView;
    private FocusImageView focusView;
    private VerticalSeekBar exposureBar;
    private TextView exposureValue;
    private TextView countdown;
    private TextView filterName;
    private View topMask;
    private View bottomMask;
    private View grid;
    private View hints;
    private View loading;
    private View shutterFlash;
    /**
     * Null until the presenter sets it; while it is null, every tap may focus.
     */
    private Rect focusArea;

    public static CameraFragment newInstance() {
        CameraFragment fragment = new CameraFragment();
        // An empty arguments bundle, which is all the fragment carries.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_camera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CameraPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraView = view.findViewById(R.id.camera_view);
        focusView = view.findViewById(R.id.camera_focus);
        exposureBar = view.findViewById(R.id.camera_exposure_bar);
        exposureValue = view.findViewById(R.id.camera_exposure_value);
        countdown = view.findViewById(R.id.camera_countdown);
        filterName = view.findViewById(R.id.camera_filter_name);
        topMask = view.findViewById(R.id.camera_mask_top);
        bottomMask = view.findViewById(R.id.camera_mask_bottom);
        grid = view.findViewById(R.id.camera_grid);
        hints = view.findViewById(R.id.camera_hints);
        loading = view.findViewById(R.id.camera_loading);
        shutterFlash = view.findViewById(R.id.camera_shutter_flash);

        gestureListener = CameraGestureListener.create(getViewContext(), this);
        // The touch listener returns the gesture listener's result, so the gesture listener
        // decides whether the view consumes a touch.
        cameraView.setOnTouchListener((v, event) -> gestureListener.handleTouch(event));

        presenter.initCamera(cameraView, focusView, exposureBar, getActivity().getWindowManager());
        presenter.updatePreviewArea(DisplayUtils.getDisplaySize(getActivity().getWindowManager()));

        // On recreation the manager restores the child fragments, so they are added only when the
        // filter menu container is empty, which keeps them from being added twice.
        if (getChildFragmentManager().findFragmentById(R.id.camera_filter_menu_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.camera_filter_menu_container,
                            FilterMenuFragment.newInstance(FilterMenuFragment.ViewTarget.FRAGMENT_CAMERA))
                    .add(R.id.camera_bottom_menu_container, BottomMenuFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Granted permissions are the camera's to use from now on.
     */
    public void onPermissionGranted() {
        showLoading();
    }

    /**
     * The camera runs from the first call on, while the fragment is resumed.
     */
    public void openCamera() {
        if (cameraOpened) {
            return;
        }
        cameraOpened = true;
        // When the fragment is not resumed, onResume starts the camera later because cameraOpened
        // is now set.
        if (isResumed()) {
            presenter.onResume();
        }
    }

    public boolean isTouchable() {
        return touchable;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraOpened) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraOpened) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera before the presenter's own teardown.
        presenter.releaseCamera();
        presenter.onDestroy();
    }

    /**
     * A tap focuses, a stopped countdown swallows it; left and right swipes step through the
     * filters, a swipe down switches the camera.
     */
    @Override
    public boolean onGesture(BaseGestureListener.GestureEvent gesture, MotionEvent event, MotionEvent secondary) {
        FilterMenuFragment filterMenu = (FilterMenuFragment) getChildFragmentManager()
                .findFragmentById(R.id.camera_filter_menu_container);
        switch (gesture) {
            case ON_SINGLE_TAB_UP:
                // When cancelTimer reports true, the tap is consumed and nothing is focused.
                if (presenter.cancelTimer()) {
                    return true;
                }
                // Example: with a focusArea of (0, 200, 1080, 1640), a tap at y 100 is rejected
                // without calling the presenter, while a tap at y 600 reaches handleTouch.
                return (focusArea == null || focusArea.contains((int) event.getX(), (int) event.getY()))
                        && presenter.handleTouch(event);
            case ON_SWIPE_LEFT:
                // The filter menu scrolls only when the presenter accepted the change; a refused
                // change returns false without touching the menu.
                return presenter.selectNextFilter() && filterMenu.handleSwipe(gesture, event, secondary);
            case ON_SWIPE_RIGHT:
                return presenter.selectPreviousFilter() && filterMenu.handleSwipe(gesture, event, secondary);
            case ON_SWIPE_BOTTOM:
                return presenter.requestCameraSwitch();
            default:
                return false;
        }
    }

    @Override
    public void setFilter(FilterItem filterItem) {
        filterName.setText(filterItem.getName());
    }

    /**
     * The filter name slides in from the side the filters moved to.
     */
    @Override
    public void switchFilter(Direction direction) {
        // Example: for NEXT_FILTER with a 400 px wide name, the text starts 400 px to the right
        // and slides to 0 over 300 ms.
        float from = direction == Direction.NEXT_FILTER ? filterName.getWidth() : -filterName.getWidth();
        TranslateAnimation animation = new TranslateAnimation(from, 0, 0, 0);
        animation.setDuration(300);
        filterName.setVisibility(View.VISIBLE);
        filterName.startAnimation(animation);
    }

    @Override
    public void refreshUi() {
        hideLoading();
        // Besides hiding the loading view, shows the camera-open error text as a toast.
        showToast(getString(R.string.error_camera_open));
    }

    @Override
    public void setPreviewRect(Rect rect) {
        grid.setY(rect.top);
        // The grid takes the preview rect's top and height, so it spans the preview vertically.
        grid.getLayoutParams().height = rect.height();
        grid.requestLayout();
    }

    @Override
    public void setFocusArea(Rect rect) {
        focusArea = rect;
    }

    @Override
    public void centerCountdown(Rect rect) {
        // Example: a rect centred at y 800 and a countdown 100 px tall give y 750. Before layout
        // the height reads 0, so the top edge lands on the centre.
        countdown.setY(rect.exactCenterY() - countdown.getHeight() / 2f);
    }

    @Override
    public void setExposureValue(float value) {
        // Locale.US keeps a dot as the decimal mark, and %+ forces a sign: 0.5 shows "+0.5" and -1
        // shows "-1.0".
        exposureValue.setText(String.format(java.util.Locale.US, "%+.1f", value));
    }

    @Override
    public void showCountdown(int value, boolean timerChanged) {
        if (timerChanged) {
            // Here value goes to the int overload of setText, so it must be a string resource id;
            // otherwise the number itself is shown as text.
            countdown.setText(value);
        } else {
            countdown.setText(String.valueOf(value));
        }
        countdown.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCountdown() {
        countdown.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves the bottom mask's top edge to y.
     */
    @Override
    public void moveBottomMask(int y, boolean animate, Runnable start, Runnable end) {
        moveMask(bottomMask, y, animate, start, end);
    }

    /**
     * Moves the top mask by offset, up for a negative one.
     */
    @Override
    public void moveTopMask(int offset, boolean animate, Runnable start, Runnable end) {
        moveMask(topMask, offset, animate, start, end);
    }

    /**
     * start runs at once, and end runs after the 300 ms animation, or right away when not
     * animated. The value becomes the mask's absolute y, so for the top mask a value of -100
     * places its top 100 px above the parent's top.
     */
    private void moveMask(View mask, int y, boolean animate, Runnable start, Runnable end) {
        if (start != null) {
            start.run();
        }
        if (animate) {
            mask.animate().y(y).setDuration(300).withEndAction(end);
        } else {
            mask.setY(y);
            if (end != null) {
                end.run();
            }
        }
    }

    /**
     * The top mask's height.
     */
    @Override
    public void setTopMaskHeight(int height) {
        topMask.getLayoutParams().height = height;
        topMask.requestLayout();
    }

    /**
     * Where the bottom mask starts.
     */
    @Override
    public void setBottomMaskY(int y) {
        bottomMask.setY(y);
    }

    @Override
    public void setGridVisible(boolean visible) {
        grid.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The camera's controls are back: the exposure bar goes away.
     */
    @Override
    public void setButtonsEnabled(boolean value) {
        // Hides the value text along with the bar.
        exposureBar.setVisibility(View.INVISIBLE);
        exposureValue.setVisibility(View.INVISIBLE);
    }

    @Override
    public void prepareCapture() {
        // Blocks touches and hides the hints ahead of a capture; showSwipeHint or setSwipeEnabled
        // turn touch back on.
        touchable = false;
        hideHints();
    }

    @Override
    public void setSwipeEnabled(boolean swipeEnable, boolean swipeBottomEnable) {
        // Touch stays on while either kind of swipe is allowed and goes off only when both are
        // refused.
        touchable = swipeEnable || swipeBottomEnable;
    }

    @Override
    public void showSwipeHint() {
        touchable = true;
    }

    @Override
    public void hideFocus() {
        focusView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the exposure value next to the bar.
     */
    @Override
    public void showExposureValue() {
        exposureValue.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showShutterAnimation() {
        shutterFlash.setAlpha(1f);
        // The flash view is made fully opaque and then fades to transparent over 300 ms.
        shutterFlash.animate().alpha(0f).setDuration(300);
    }

    @Override
    public void showHints() {
        hints.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHints() {
        hints.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the exposure bar.
     */
    @Override
    public void resetPreview() {
        // Shows only the bar; the value text comes back through showExposureValue.
        exposureBar.setVisibility(View.VISIBLE);
    }
}
