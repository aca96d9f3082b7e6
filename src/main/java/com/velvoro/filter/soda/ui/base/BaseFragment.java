/*
 * Shared fragment base that inflates the subclass layout, binds views, registers with StateHolder
 * and implements the BaseView operations that presenters call. Each instance draws a process-wide
 * id in onCreate and subscribes to RotationObserver under that id while it is resumed. Its root
 * view records its own size and position on the first global layout. Orientation changes are
 * turned into a cumulative rotation angle that is passed to the animateRotation hooks subclasses
 * override.
 */
package com.velvoro.filter.soda.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Toast;

import butterknife.BindInt;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velvoro.filter.camera_common.orientation.Orientation;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.navigation.PermissionDialog;
import com.velvoro.filter.soda.ui.common.RotationObserver;
import com.velvoro.filter.soda.util.StateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseFragment extends Fragment
        implements  ViewTreeObserver.OnGlobalLayoutListener
        , ViewTreeObserver.OnWindowFocusChangeListener, BaseView, RotationObserver.RotationListener {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Shared by every BaseFragment; incrementAndGet makes the first id 1 and keeps ids distinct
     * across threads.
     */
    private static AtomicInteger sNextId = new AtomicInteger();

    private List<Object> pendingItems = new ArrayList<>();
    private List<Object> items = new ArrayList<>();
    private boolean isFirstVisit = true;
    private StateHolder.Flag lifecycleFlag = new StateHolder.Flag();

    /**
     * Filled from the integer resource by the generated binding when ButterKnife.bind runs in
     * onCreateView.
     */
    @BindInt(R.integer.photo_image_rotate_anim_duration)
    public int rotateDuration;

    private View rootView;
    private Unbinder unbinder;
    /**
     * size and position stay null until the first onGlobalLayout after the view is created.
     */
    private Point size;
    private Point position;
    private int fragmentId;

    //////////////////////////////////
    // Rotation
    private float rotation = 0f;

    public Point getSize() {
        return size;
    }

    /**
     * @return true if fragment exists, false otherwise.
     */
    protected boolean hasFragment(int fragmentId) {
        // Looks in the manager this fragment was added to, not in its child fragment manager.
        return getFragmentManager().findFragmentById(fragmentId) != null;
    }

    protected BaseFragment findFragment(int fragmentId) {
        return (BaseFragment) getFragmentManager().findFragmentById(fragmentId);
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public Resources getAppResources() {
        return getActivity().getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new id is drawn on each onCreate, so a recreated fragment registers with
        // RotationObserver under a different id.
        fragmentId = sNextId.incrementAndGet();
        StateHolder.getInstance().register(this);
        lifecycleFlag.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        rootView = v;
        // Both listeners are registered on every new view; the global-layout one removes itself in
        // onGlobalLayout, and the focus one is removed in onDestroyView.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only between onResume and onPause, so a paused fragment gets no orientation
        // callbacks.
        RotationObserver.getInstance().addListener(this, fragmentId);
    }

    @Override
    public void onPause() {
        super.onPause();
        RotationObserver.getInstance().removeListener(fragmentId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same once-only unregister guard as in BaseActivity.
        if (lifecycleFlag.isEnabled()) {
            StateHolder.getInstance().unregister(this);
            lifecycleFlag.setEnabled(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isAlive() {
        // True only while attached to an activity and neither being removed nor detached.
        return isAdded() && !isRemoving() && !isDetached();
    }

    @Override
    public void showError(Throwable error) {
        showToast(error.getMessage());
    }

    @Override
    public void showAnimation(Animation animation) {
        // Ignored when the fragment is not alive or its view has not been created.
        if(!isAlive() || rootView == null) return;

        if(animation != null) {
            rootView.startAnimation(animation);
        }
        rootView.setVisibility(View.VISIBLE);
        // On API 21 and below an extra layout pass is requested after the visibility change.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            rootView.requestLayout();
        }
    }

    @Override
    public void hideAnimation(Animation animation) {
        if(!isAlive() || rootView == null) return;
        if(animation != null) {
            rootView.startAnimation(animation);
        }
        rootView.setVisibility(View.INVISIBLE);
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            rootView.requestLayout();
        }

    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void finishActivityAndRemoveTask() {
        getActivity().finishAndRemoveTask();
    }

    @Override
    public void clearState() {
        PermissionDialog.Companion.dismissAll();
    }

    @Override
    public void onGlobalLayout() {
        // Removed on the first call, so size and position are measured once per created view.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        size = new Point(rootView.getWidth(), rootView.getHeight());
        // getX and getY include any translation and are truncated to whole pixels.
        position = new Point((int) rootView.getX(), (int) rootView.getY());
    }

    @Override
    public void runOnUi(Runnable action) {
        // Returns silently when the fragment has no activity, so the action is dropped.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(action);
    }

    @Override
    public final void onOrientationChanged(Orientation orientation, float degrees, boolean autoRotate) {
        // Maps the new orientation to a target angle next to the current one. Example: from 0,
        // RIGHT gives 90, BOTTOM gives 180, LEFT sees 180 and gives 270, and TOP sees 270 and
        // gives 360, so each step turns 90 degrees. The reverse path runs 0, -90, -180, -270,
        // -360.
        switch (orientation) {
            case LANDING:
            case TOP:
                if (rotation == 270f) {
                    rotation = 360f;
                } else if (rotation == -270f) {
                    rotation = -360f;
                } else {
                    rotation = 0f;
                }
                break;

            case LEFT:
                if (rotation == 0f) {
                    rotation = -90f;
                } else if (rotation == -180f) {
                    rotation = -90f;
                } else if (rotation == 180f || rotation == 360f) {
                    rotation = 270f;
                } else {
                    rotation = -90f;
                }
                break;

            case RIGHT:
                if (rotation == 0f) {
                    rotation = 90f;
                } else if (rotation == -180f || rotation == -360f) {
                    rotation = -270f;
                } else if (rotation == 180f) {
                    rotation = 90f;
                } else {
                    rotation = 90f;
                }
                break;

            case BOTTOM:
                if (rotation == 90f) {
                    rotation = 180f;
                } else if (rotation == -90f) {
                    rotation = -180f;
                } else if (rotation == 270f) {
                    rotation = 180f;
                } else if (rotation == -270f) {
                    rotation = -180f;
                } else {
                    rotation = 180f;
                }
                break;
        }
        // Both overloads are called with the same angle, so a subclass overrides whichever one it
        // needs.
        animateRotation(rotation, rotateDuration);
        animateRotation(rotation, rotateDuration, autoRotate);
    }

    /**
     * No-op by default.
     */
    public void animateRotation(float rotation, int duration) {

    }

    public void animateRotation(float rotation, int duration, boolean autoRotate) {}

    /**
     * @return layout resource id
     */
    protected abstract int getLayoutId();


}
