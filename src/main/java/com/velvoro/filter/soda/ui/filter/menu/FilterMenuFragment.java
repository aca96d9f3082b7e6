/*
 * Hosts the filter menu: a horizontal list of filters, an intensity slider with a value label, and
 * a coach-mark text. In onCreate it picks a camera or photo presenter from the ViewTarget
 * argument, so instances must come from newInstance. Lifecycle events, swipes, filter taps and
 * slider progress go to that presenter. The presenter calls back through the FilterMenuView
 * methods to move, show, hide and enable the slider, scroll the list and set the coach-mark text.
 * The slider's screen X is re-read after each layout pass so that touches on the slider container
 * can be replayed on the seek bar.
 */
package com.velvoro.filter.soda.ui.filter.menu;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.ui.base.BaseFragment;
import com.velvoro.filter.soda.ui.base.BaseGestureListener;
import com.velvoro.filter.soda.ui.filter.menu.adapter.FilterMenuAdapter;
import com.velvoro.filter.soda.ui.filter.menu.presenter.BaseFilterMenuPresenter;
import com.velvoro.filter.soda.ui.filter.menu.presenter.CameraFilterMenuPresenter;
import com.velvoro.filter.soda.ui.filter.menu.presenter.PhotoFilterMenuPresenter;
import com.velvoro.filter.soda.ui.filter.menu.slider.SeekBarProgressListener;
import com.velvoro.filter.soda.util.ViewAnimations;

public class FilterMenuFragment extends BaseFragment implements
    FilterMenuView,
    FilterMenuAdapter.OnFilterSelectedListener,
    SeekBarProgressListener.ProgressCallback
{

    private static final String TAG = "FilterMenuFragment";

    @BindView(R.id.filter_menu_slider)
    public SeekBar slider;

    @BindView(R.id.filter_menu_slider_value)
    public TextView sliderVal;

    @BindView(R.id.filter_menu_slider_container)
    public ConstraintLayout sliderContainer;

    @BindView(R.id.filter_menu_recycler)
    public RecyclerView recyclerView;

    @BindView(R.id.filter_menu_coach_mark_guideline_start)
    public Guideline coachMarkGuideStart;

    @BindView(R.id.filter_menu_coach_mark_guideline_end)
    public Guideline coachMarkGuideEnd;

    @BindView(R.id.filter_menu_coach_mark)
    public TextView coachMark;

    private FilterMenuAdapter adapter;
    private BaseFilterMenuPresenter presenter;

    /**
     * The slider's left edge in screen pixels, set by updateSliderOffset after each global layout.
     * While it is 0, onTouchSliderContainerArea ignores touches.
     */
    private int sliderScreenX;

    /**
     * The target goes into the arguments bundle because initPresenter reads it back in onCreate. A
     * fragment built any other way throws AssertionError there.
     */
    public static FilterMenuFragment newInstance(ViewTarget viewTarget) {
        FilterMenuFragment fragment = new FilterMenuFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable(
                ViewTarget.KEY,
                viewTarget
        );

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before attachView and before onCreateView, because every later
        // callback dereferences it.
        initPresenter();

        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The setup steps below use the bound view fields, so a missing view fails here at once
        // instead of later.
        if (view == null) {
            throw new NullPointerException("Failed to create FilterMenuFragment");
        }

        // The adapter is created and registered with the presenter, and the filters are reset,
        // before the coach mark is requested.
        setupRecycler();
        setupSlider();
        refreshPresenter();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        // Pausing always leaves the slider hidden. The fade runs only if the slider was visible.
        hideSlider(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();

        // The slider's screen X is re-read before the presenter positions the slider, because
        // layout changes such as rotation can move it.
        updateSliderOffset();

        presenter.setupSlider();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The coach mark is shown again for the new configuration.
        presenter.showCoachMark();
    }

    public boolean handleSwipe(BaseGestureListener.GestureEvent gesture, MotionEvent v1, MotionEvent v2) {
        // False when the fragment has no view or the view is not on screen; the presenter receives
        // this flag with the swipe.
        boolean visible = getView() != null && getView().isShown();

        boolean swiped;

        switch (gesture) {
            case ON_SWIPE_RIGHT:
                swiped = presenter.goPrevious(visible);
                break;
            case ON_SWIPE_LEFT:
                swiped = presenter.goNext(visible);
                break;
            // Gestures other than horizontal swipes return false, so the caller can handle them.
            default:
                swiped = false;
        }

        return swiped;
    }

    public boolean isTouchInSlider(MotionEvent event) {
        Rect globalVisibleRect = new Rect();

        sliderContainer.getGlobalVisibleRect(globalVisibleRect);

        // Replaces the rect's top with its bottom plus the tag that setSliderY stores. setSliderY
        // must run first, because casting a null tag to int throws NullPointerException.
        globalVisibleRect.top = globalVisibleRect.bottom + (int) sliderContainer.getTag();

        return globalVisibleRect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void setSliderY(float yPosition) {
        // The container is null before binding and after unbind, so presenter calls made then are
        // dropped.
        if (sliderContainer == null) {
            return;
        }

        sliderContainer.setY(yPosition);
        // The Y is kept as an int tag for isTouchInSlider.
        sliderContainer.setTag((int) yPosition);
    }

    @Override
    public void setSliderEnabled(boolean enabled) {
        boolean disabled = !enabled;

        // Freezing the layout stops list scrolling. Item clicks and the slider are switched
        // together with it, so all three controls stay in step.
        recyclerView.setLayoutFrozen(disabled);

        adapter.setClickEnabled(enabled);
        slider.setEnabled(enabled);
    }

    @Override
    public void toggleSlider() {
        // isSliderVisible is read twice before the visibility changes, so the animation and the
        // new state both come from the old state. Visible gives a fade-out and INVISIBLE;
        // otherwise it gives a fade-in and VISIBLE.
        sliderContainer.startAnimation(isSliderVisible()
           ? ViewAnimations.fadeOut(getViewContext())
           : ViewAnimations.fadeIn(getViewContext()));

        sliderContainer.setVisibility(isSliderVisible()
           ? View.INVISIBLE
           : View.VISIBLE);
    }

    @Override
    public void hideSlider(boolean fadeOut) {
        boolean hidden = !isSliderVisible();

        if (hidden) {
            return;
        }

        if (fadeOut) {
            sliderContainer.startAnimation(ViewAnimations.fadeOut(getViewContext()));
        }

        // INVISIBLE, unlike GONE, keeps the container's layout space.
        sliderContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateProgress(int value) {
        // The progress is set first because positionSliderValue reads slider.getProgress.
        setSliderProgress(value);
        setSliderValueText(String.valueOf(value));
        positionSliderValue();
    }

    public boolean isSliderVisible() {
        return sliderContainer != null && sliderContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void scrollToItem(int itemPosition, boolean smooth) {
        // Position 0 without smoothing jumps to the start first; the centring arithmetic below
        // still runs afterwards.
        if (itemPosition == 0 && !smooth) {
            recyclerView.scrollToPosition(0);
        }

        // Every item is taken to have the same width. Example: range 1000, 10 items and extent 400
        // give a width of 100. Item 3 then centres at 350, so scrollTo is 350 - 200 = 150. At
        // offset 40 the list scrolls by 110, which centres item 3.
        int itemWidth = recyclerView.computeHorizontalScrollRange() / adapter.getItemCount();

        int itemX = (itemWidth * itemPosition) + (itemWidth / 2);
        int scrollTo = itemX - (recyclerView.computeHorizontalScrollExtent() / 2);
        int scrollBy = scrollTo - recyclerView.computeHorizontalScrollOffset();

        if (smooth) {
            recyclerView.smoothScrollBy(scrollBy, 0);
        } else {
            recyclerView.scrollBy(scrollBy, 0);
        }
    }

    @Override
    public void setCoachMarkText(String text) {
        coachMark.setText(text);
    }

    /*
     * FilterMenuAdapter.OnFilterSelectedListener
     */

    @Override
    public void onFilterSelected(int section, int position, boolean enableIntensity) {
        // The position indexes the adapter's flat filter list; the section is only passed through
        // to the presenter.
        FilterItem filterItem = adapter.getFilters()
            .get(position);

        presenter.onFilterClicked(filterItem, section, position, enableIntensity);
    }

    /*
     * SeekBarProgressListener.ProgressCallback
     */

    @Override
    public void onProgress(int value) {
        presenter.setIntensity(value);
    }

    /*
     * ButterKnife listeners
     */

    @OnTouch(R.id.filter_menu_slider_container)
    public boolean onTouchSliderContainerArea(View view, MotionEvent event) {
        // Touches are ignored until the slider has been measured or while it is not shown.
        // Returning false lets them pass on.
        if (sliderScreenX == 0 || !slider.isShown()) {
            return false;
        }

        // Every event, including down and up, becomes a move shifted left by sliderScreenX, so the
        // seek bar treats it as a drag. Example: X 500 with sliderScreenX 120 becomes 380.
        event.setAction(MotionEvent.ACTION_MOVE);

        event.setLocation(event.getX() - sliderScreenX, event.getY());

        return slider.onTouchEvent(event);
    }

    /*
     * Private
     */

    private void initPresenter() {
        if (getArguments() == null) {

            // Arguments are set only by newInstance.
            throw new AssertionError("Arguments is null");

        }

        ViewTarget viewTarget = (ViewTarget) getArguments().getSerializable(ViewTarget.KEY);

        if (viewTarget == null) {

            throw new NullPointerException();

        }

        // A camera fragment gets CameraFilterMenuPresenter and a photo activity gets
        // PhotoFilterMenuPresenter.
        switch (viewTarget) {
            case FRAGMENT_CAMERA:
                presenter = new CameraFilterMenuPresenter();
                break;
            case ACTIVITY_PHOTO:
                presenter = new PhotoFilterMenuPresenter();
                break;

        }
    }

    @Override
    public void startSliderAnimation(Animation animation) {
        // The container is made visible before the animation starts, so it is drawn while the
        // animation runs.
        sliderContainer.setVisibility(View.VISIBLE);
        sliderContainer.startAnimation(animation);
    }

    @Override
    public void setSliderAnimation(Animation animation) {
        sliderContainer.setAnimation(animation);
    }

    private void setupRecycler() {
        adapter = new FilterMenuAdapter(
                Glide.with(this),
                this
        );

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getViewContext(), LinearLayoutManager.HORIZONTAL, false));

        // The adapter is registered as both data and control listener before resetFilters, so the
        // reset reaches the list.
        presenter.setDataListener(adapter);
        presenter.setControlListener(adapter);

        presenter.resetFilters();
    }

    private void setupSlider() {
        // Progress changes arrive at onProgress, which passes them to presenter.setIntensity.
        slider.setOnSeekBarChangeListener(SeekBarProgressListener.create(this));
    }

    private void refreshPresenter() {
        presenter.showCoachMark();
    }

    private void updateSliderOffset() {
        int[] location = new int[2];

        slider.getLocationOnScreen(location);

        // Index 0 is the x coordinate on screen; y is not used.
        sliderScreenX = location[0];
    }

    private void setSliderProgress(int value) {
        slider.setProgress(value);
    }

    private void setSliderValueText(String text) {
        sliderVal.setText(text);
    }

    private void positionSliderValue() {
        int paddingSum = slider.getPaddingLeft() + slider.getPaddingRight();
        // Maps the progress onto the track between the paddings and centres the label on it.
        // Example: left 0, paddings 20 and 20, width 540, max 100, progress 50 and label width 60
        // give 0 + 20 + 500*50/100 - 30 = 240. Multiplying before dividing keeps integer
        // precision.
        int xPosition = slider.getLeft() + slider.getPaddingLeft() + (((slider.getWidth() - paddingSum) * slider.getProgress()) / slider.getMax()) - sliderVal.getWidth() / 2;

        sliderVal.setX(xPosition);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.filter_menu;
    }

    /**
     * Selects the presenter type. KEY is the bundle key that newInstance and initPresenter share.
     */
    public enum ViewTarget {
        FRAGMENT_CAMERA, ACTIVITY_PHOTO;

        public static final String KEY = "Target.View";
    }
}
