/*
 * Shows a three-column grid of thumbnails and acts as the view side of ThumbnailPresenter, which
 * it creates in onCreate and detaches in onDestroy. onViewCreated builds the grid and adapter and
 * then hands the adapter to the presenter, so the presenter can fill the list only after that
 * point. A tap on a thumbnail goes to the presenter, which either closes the shadow overlay or
 * opens the picture. The first drag movement of each touch gesture hides the shadow and reports a
 * scroll. The presenter calls back into this fragment to scroll, toggle the no-picture text, and
 * show or hide the shadow.
 */
package com.velvoro.filter.soda.ui.gallery.thumbnail;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.velvoro.filter.camera_common.media.album.ImageInfo;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment;
import com.velvoro.filter.soda.ui.gallery.thumbnail.deco.GridSpacingItemDecoration;
import com.velvoro.filter.soda.ui.gallery.thumbnail.deco.WrapGridLayoutManager;
import com.velvoro.filter.soda.ui.gallery.top.TopMenuEvent;
import com.velvoro.filter.soda.util.StateHolder;

public class ThumbnailFragment extends BaseFragment implements ThumbnailView {
    private static final String TAG = ThumbnailFragment.class.getSimpleName();
    private ThumbnailPresenter presenter;
    private ThumbnailAdapter adapter;
    /**
     * Set by the first accepted picture tap and cleared only in onResume, so later taps are
     * ignored until the fragment resumes.
     */
    private boolean clickPending;
    /**
     * True from the first ACTION_MOVE until ACTION_UP, so each gesture hides the shadow and
     * reports a scroll only once.
     */
    private boolean dragging = false;

    private GridLayoutManager layoutManager;

    @BindView(R.id.gallery_thumbnail_recycler) public RecyclerView recyclerView;
    @BindView(R.id.gallery_thumbnail_no_picture) public TextView zeroPictureText;
    @BindView(R.id.gallery_thumbnail_shadow) public FrameLayout shadowView;

    public static ThumbnailFragment newInstance() {
        Bundle args = new Bundle();
        ThumbnailFragment fragment = new ThumbnailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ThumbnailPresenter();

        presenter.attachView(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView();

        // The presenter receives the adapter only here, after setupRecyclerView has created it.
        presenter.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        clickPending = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_thumbnail;
    }

    private void setupRecyclerView() {
        // The adapter is kept across view recreations, so the loaded pictures stay in it. The
        // layout manager, decoration and touch listener are attached anew each time.
        if (adapter == null) {
            adapter = new ThumbnailAdapter(Glide.with(this),
                                                                getContext(),
                                                                (info, sharedElementView, position, startPoint, endPoint) ->
                                                                        onPictureClick(info, sharedElementView, position, startPoint, endPoint));
        }

        // handleTouch always returns false, so the RecyclerView still receives the same events and
        // scrolls normally.
        recyclerView.setOnTouchListener((v, event) -> handleTouch(event));

        // The column count of 3 here must match the span count passed to the spacing decoration
        // below, or the gaps will not line up with the columns.
        layoutManager = new WrapGridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_space);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));
        recyclerView.setAdapter(adapter);
    }

    private void hideZeroPictureText() {
        zeroPictureText.setVisibility(View.GONE);
        // Tells the top menu through StateHolder to enable its drop box whenever the folder has
        // pictures; showZeroPictureText posts the disable event instead.
        StateHolder.getInstance().post(new TopMenuEvent(TopMenuEvent.EventType.DROP_BOX_ENABLE));
    }

    private void showZeroPictureText() {
        zeroPictureText.setVisibility(View.VISIBLE);
        StateHolder.getInstance().post(new TopMenuEvent(TopMenuEvent.EventType.DROP_BOX_DISABLE));
    }

    private boolean isShadowVisible() {
        return shadowView.getVisibility() == View.VISIBLE;
    }

    private void onPictureClick(final ImageInfo info, final View sharedElementView, final int position,
                                final Point startPoint, final Point endPoint) {
        // The shadow check runs first, so a tap while the shadow is showing only closes it and
        // leaves clickPending unset.
        if (presenter.handleTopClick(isShadowVisible())) {
            return;
        }
        if (clickPending) {
            return;
        }
        clickPending = true;
        presenter.openPicture(info, sharedElementView, position, startPoint, endPoint);
    }

    private boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                return false;
            }
            dragging = true;
            setShadowVisible(false);
            presenter.onScrollUp();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
        }
        return false;
    }

    public View getPictureView(String id) {
        return presenter.getPictureView(id);
    }

    @Override
    public void scrollToPosition(int position, boolean smooth) {
        if (recyclerView == null) {
            return;
        }

        if (layoutManager == null) {
            return;
        }

        // Skips scrolling when the target is already among the visible items. For example, with
        // items 6 to 20 visible, position 10 does nothing and position 30 scrolls.
        if (layoutManager.findFirstVisibleItemPosition() <= position
                    && layoutManager.findLastVisibleItemPosition() >= position) {
            return;
        }

        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onZeroPictureChanged(int count) {
        if (count == 0) {
            showZeroPictureText();
        } else {
            hideZeroPictureText();
        }
    }

    @Override
    public void setShadowVisible(boolean visible) {
        // Hidden as INVISIBLE rather than GONE, so the overlay keeps its layout space;
        // isShadowVisible counts only VISIBLE as shown.
        shadowView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
