/*
 * Shows the bottom camera controls (gallery, shutter, filter list and timer buttons) and
 * implements BottomMenuView so that BottomMenuPresenter can drive them. The presenter is created
 * and attached in onCreate and detached in onDestroy, and every click is forwarded to it. It calls
 * back into this fragment as camera state changes. Opening the filter list moves both containers
 * down to the Y of a layout guideline and shrinks the shutter. A capture hides the main controls
 * behind the timer container when the timer is on, and shows them again when the capture ends.
 */
package com.velvoro.filter.soda.ui.home.camera.bottom;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.navigation.ActivityStarter;
import com.velvoro.filter.soda.navigation.Destination;
import com.velvoro.filter.soda.navigation.GalleryActivityExtra;
import com.velvoro.filter.soda.ui.base.BaseFragment;
import com.velvoro.filter.soda.ui.home.HomeActivity;
import com.velvoro.filter.soda.ui.home.camera.ShutterView;
import com.velvoro.filter.soda.util.ViewSetters;

import java.util.Arrays;
import java.util.List;

public class BottomMenuFragment extends BaseFragment implements BottomMenuView {

    private static final String TAG = "BottomMenuFragment";
    @BindView(R.id.bottom_menu_main_container) public ConstraintLayout mainContainer;
    @BindView(R.id.bottom_menu_timer_container) public ConstraintLayout timerContainer;
    @BindView(R.id.bottom_menu_filter_opened_guideline_top) public Guideline guideTopOnOpenedFilter;

    @BindView(R.id.bottom_menu_gallery) public ImageView gallery;
    @BindView(R.id.bottom_menu_filter) public ImageView filter;
    @BindView(R.id.bottom_menu_shutter) public ShutterView shutter;
    /**
     * The same three views as the single fields, in the order gallery, shutter, filter, so that
     * rotation and dimming can be applied to all of them in one call.
     */
    @BindViews({R.id.bottom_menu_gallery, R.id.bottom_menu_shutter, R.id.bottom_menu_filter}) public List<View> icons;

    /**
     * Duration shared by every animation in this fragment, read from an integer resource.
     */
    @BindInt(R.integer.base_view_anim_duration) public int animDuration;

    private final int mainContainerId = R.id.bottom_menu_main_container;
    private final int timerContainerId = R.id.bottom_menu_timer_container;

    private BottomMenuPresenter presenter;

    /**
     * Sets an empty Bundle as the arguments, so code that reads arguments never sees null.
     */
    public static BottomMenuFragment newInstance() {
        BottomMenuFragment fragment = new BottomMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_camera_menu_bottom;
    }

    /**
     * The presenter is attached from onCreate until onDestroy, which can outlast the view. This is
     * why the icon and shutter setters return early unless isAlive() holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BottomMenuPresenter();
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // refreshControls needs the views that this call produces, so it runs after
        // super.onCreateView. It leaves the icons disabled until the camera reports that it is
        // ready.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        presenter.refreshControls();
        return root;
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();
        presenter.refreshFilterIcon();
    }

    /**
     * Packs degrees and duration into one list argument for ViewSetters.rotationSetter, which is
     * applied to each of the three icons.
     */
    @Override
    public void animateRotation(float degrees, int duration) {
        super.animateRotation(degrees, duration);
        ButterKnife.apply(icons, ViewSetters.rotationSetter, Arrays.asList(new Object[]{degrees, duration}));
    }

    /**
     * Entry point for captures that do not come from a shutter click.
     */
    public void requestCapture() {
        // Ignored while the shutter is disabled. Unlike a shutter click, this passes fromVolumeKey
        // as true.
        if (shutter.isEnabled()) triggerShutter(true);
    }

    /**
     * Open moves the container to the guideline's Y, and closed moves it to 0. For example, with
     * the guideline at 300 px, opening places the container at 300. Only the animated path goes
     * through translationY; the other path sets Y directly.
     */
    @Override public void setMainContainerOffset(boolean selected, boolean animate) {
        int offset = selected ? (int) guideTopOnOpenedFilter.getY() : 0;

        if (animate) mainContainer.animate().y(0).translationY(offset).setDuration(animDuration);
        else mainContainer.setY(offset);
    }

    /**
     * Uses the same guideline offset as the main container, but always jumps there without
     * animation.
     */
    @Override public void setTimerContainerOpened(boolean opened) {
        timerContainer.setY(opened ? (int) guideTopOnOpenedFilter.getY() : 0);
    }

    /**
     * When the filter list is open, the shutter shrinks to 62.5% of its size.
     */
    @Override public void setShutterScale(boolean open, boolean animate) {
        float scale = open ? 0.625f : 1f;
        if (animate) shutter.animate().scaleX(scale).scaleY(scale).setDuration(animDuration);
        else { shutter.setScaleX(scale); shutter.setScaleY(scale); }
    }

    @Override public void startShutterProgress() {
        if (!isAlive()) return;
        shutter.startLoading();
    }

    @Override public void stopShutterProgress() {
        if (!isAlive()) return;
        shutter.stopLoading();
    }

    @Override public void setGalleryIcon(boolean colored) {
        if (!isAlive()) return;
        gallery.setImageResource(colored ? R.drawable.btn_album : R.drawable.btn_album_w);
    }

    /**
     * Open takes priority over hasNew. For example, open=true with hasNew=true still shows
     * btn_filter_on. Colored selects the plain drawable, and non-colored selects the _w variant.
     */
    @Override public void setFilterIcon(boolean hasNew, boolean open, boolean colored) {
        if (!isAlive()) return;
        if (open) filter.setImageResource(colored ? R.drawable.btn_filter_on : R.drawable.btn_filter_on_w);
        else if (hasNew) filter.setImageResource(colored ? R.drawable.btn_filter_new : R.drawable.btn_filter_new_w);
        else filter.setImageResource(colored ? R.drawable.btn_filter : R.drawable.btn_filter_w);
    }

    @Override
    public void setIconsEnabled(boolean enabled) {
        if (!isAlive()) return;
        // Applies the same enabled flag to gallery, shutter and filter through
        // ViewSetters.dimmingSetter.
        ButterKnife.apply(icons, ViewSetters.dimmingSetter, enabled);
    }

    /**
     * The main container is made invisible before the timer container slides to Y 0. Only this
     * slide is animated. showMainContainer switches back instantly.
     */
    @Override public void showTimerContainer() {
        mainContainer.setVisibility(View.INVISIBLE);
        timerContainer.setVisibility(View.VISIBLE);
        timerContainer.animate().y(0).setDuration(animDuration);
    }

    @Override public void showMainContainer() {
        mainContainer.setVisibility(View.VISIBLE);
        timerContainer.setVisibility(View.INVISIBLE);
    }

    private void triggerShutter(boolean fromVolumeKey) {
        presenter.capture(fromVolumeKey);
    }

    /**
     * The timer button calls resetFilter, which switches the camera controller's timer mode.
     */
    @OnClick(R.id.bottom_menu_timer) public void onTimerClick() { presenter.resetFilter(); }

    @OnClick(R.id.bottom_menu_filter) public void onFilterClick() { presenter.onFilterOpen(); }

    @OnClick(R.id.bottom_menu_shutter) public void onShutterClick() { triggerShutter(false); }

    /**
     * The presenter closes the panel and logs the event before the gallery destination starts,
     * with HomeActivity passed as the extra.
     */
    @OnClick(R.id.bottom_menu_gallery) public void onGalleryClick() {
        presenter.onGalleryOpen();
        ActivityStarter.Companion.start(this, Destination.GalleryDestination.INSTANCE, new GalleryActivityExtra(HomeActivity.class));
    }
}
