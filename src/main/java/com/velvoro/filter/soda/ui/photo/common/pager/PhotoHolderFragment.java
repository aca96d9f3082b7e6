/*
 * Shows one album image as a pager page. It reads an ImageInfo and a position from its arguments,
 * then loads the image through Glide as a low-resolution thumbnail plus a full bitmap. Both Glide
 * listeners route into showBitmap or showError, which switch the view between the image and an
 * error placeholder, hide the delayed progress spinner and report to a DisplayListener and a
 * LoadListener. With shared elements enabled, a bitmap that arrives before the enter transition
 * ends is held in pendingBitmap. It is applied at the end of the transition or after a two-second
 * timer. Both listeners and the shared-element flag must be set before the view is created.
 */
package com.velvoro.filter.soda.ui.photo.common.pager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.velvoro.filter.camera_common.media.album.ImageInfo;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.glide.PhotoTransformation;
import com.velvoro.filter.soda.bitmap.BitmapLoader;
import com.velvoro.filter.soda.navigation.PermissionGroup;
import com.velvoro.filter.soda.transition.TransitionHelper;
import com.velvoro.filter.soda.ui.base.BaseFragment;
import com.velvoro.filter.soda.ui.photo.main.PhotoMainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PhotoHolderFragment extends BaseFragment {

    private static final String TAG = PhotoHolderFragment.class.getSimpleName();

    //==============================================================================================
    //  STATIC
    //==============================================================================================

    /**
     * Argument key of {@link PhotoHolderFragment} initial data
     *
     * @see #onCreate(Bundle)
     */
    private static final String EXTRA_CONTENT = "PhotoHolderFragment.content";
    /**
     * Argument key of {@link PhotoHolderFragment} initial data
     *
     * @see #onCreate(Bundle)
     */
    private static final String EXTRA_IMAGE_PATH = "PhotoHolderFragment.image_path";
    /**
     * Argument key of {@link PhotoHolderFragment} initial data
     *
     * @see #onCreate(Bundle)
     */
    private static final String EXTRA_POSITION = "PhotoHolderFragment.position";

    /**
     * Arguments go into a Bundle so the framework can recreate the fragment with the same content
     * and position.
     */
    public static PhotoHolderFragment newInstance(ImageInfo content, int position) {
        // Build new fragment
        PhotoHolderFragment fragment = new PhotoHolderFragment();
        // Initialize fragment arguments
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CONTENT, content);
        args.putInt(EXTRA_POSITION, position);
        // Put arguments into new fragment
        fragment.setArguments(args);
        // return new prepared Instance
        return fragment;
    }

    //==============================================================================================
    //  INJECT
    //==============================================================================================

    @BindView(R.id.photo_holder_progress)
    public ImageView progress;

    @BindView(R.id.photo_photo_image)
    public PhotoImageView imageView;

    @BindView(R.id.photo_invalid_text)
    public TextView invalidText;

    @BindDrawable(R.drawable.ic_no_image)
    public Drawable errorDrawable;

    @BindColor(R.color.background_no_image)
    public int errorBackGroundColor;

    //==============================================================================================
    //  FIELDS
    //==============================================================================================

    // Interfaces
    private LoadListener loadListener;
    private DisplayListener displayListener;

    // Subscribers
    private Disposable loadSubscription;

    // Data in
    private ImageInfo content;
    private String imagePath;
    private int position;
    private boolean sharedElementEnabled;

    // Runtime data
    private Bitmap pendingBitmap;

    /**
     * Starts true so the delayed showProgress task can show the spinner. hideProgress clears it,
     * so a load that finishes within 500 ms keeps the spinner from ever appearing.
     */
    private boolean progressVisible = true;
    /**
     * Becomes true once applyPendingBitmap has run. Until then, showBitmap may defer bitmaps when
     * shared elements are enabled.
     */
    private boolean imageShown;
    /**
     * Starts true and is overwritten by every showError or showBitmap, so it reflects the latest
     * result, which can be the thumbnail's.
     */
    private boolean loadOk = true;

    public ImageInfo getContent() {
        return content;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isLoadOk() {
        return loadOk;
    }

    /**
     * Listener for the full-size request; it reports isPreview as false.
     */
    private RequestListener<String, Bitmap> plainListener = new RequestListener<String, Bitmap>() {
        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return showError(e, false);
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // The boolean returned from showBitmap decides whether Glide sets the bitmap on the
            // view itself.
            return showBitmap(resource, false);
        }
    };

    /**
     * Listener for the thumbnail request; it reports true so LoadListener can tell a preview from
     * the final image.
     */
    private RequestListener<String, Bitmap> previewListener = new RequestListener<String, Bitmap>() {
        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return showError(e, true);
        }
        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return showBitmap(resource, true);
        }
    };

    //==============================================================================================
    //  METHODS
    //==============================================================================================

    //----------------------------------------------------------------------------------------------
    //  Lifecycle
    //----------------------------------------------------------------------------------------------

    //-- Restoration

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize content data
        if (getArguments() != null) {
            // getParcelable returns null if the key is missing, and onViewCreated then fails on
            // content.
            content = getArguments().getParcelable(EXTRA_CONTENT);
            imagePath = getArguments().getString(EXTRA_IMAGE_PATH);
            position = getArguments().getInt(EXTRA_POSITION);
        }
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {

        // The transition name links this view to the matching shared element of the calling
        // screen.
        imageView.setTransitionName(content.getTransitionName());
        invalidText.setVisibility(android.view.View.GONE);

        // Image path from content
        String url = content.getPath();

        // Load image
        loadImage(url);
        // Proxy other creation
        super.onViewCreated(view, savedInstanceState);

        // Stop here without storage permission
        if (PermissionGroup.STORAGE.lacksPermissions(getViewContext())) {
            // The load has already started at this point; only the shared-element handling below
            // is skipped.
            return;
        }

        // Apply the pending bitmap when the shared element transition ends, or after 2 seconds at the latest
        if (sharedElementEnabled && getActivity() instanceof PhotoMainActivity) {
            // Inside PhotoMainActivity, waits for the window's shared-element enter transition to
            // finish.
            Transition sharedTransition = getActivity().getWindow().getSharedElementEnterTransition();
            sharedTransition.addListener(new TransitionHelper.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // The listener removes itself first, so it fires once and does not stay
                    // attached to the window's transition.
                    sharedTransition.removeListener(this);
                    applyPendingBitmap();
                }
            });

            // Fallback in case the transition end never arrives: the timer emits once on the main
            // thread after 2 seconds. On completion it clears the field, so onDestroy does not
            // dispose a finished timer.
            loadSubscription = Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ignored -> applyPendingBitmap(), error -> applyPendingBitmap(), () -> loadSubscription = null);
        }
        else if (sharedElementEnabled) {
            // Outside PhotoMainActivity there is no transition to wait for. The view is marked
            // shown at once, so later bitmaps go straight to Glide.
            applyPendingBitmap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Disposes a still-pending fallback timer so it cannot call applyPendingBitmap after
        // destruction.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
    }

    /**
     * Unsupported paths skip Glide and show the error immediately. Supported ones load a full
     * ARGB_8888 bitmap with no disk cache, transformed by PhotoTransformation. They also load a
     * thumbnail at a tenth of the target size whose result is disk-cached, and each request has
     * its own listener. Progress is scheduled last. For an unsupported image, hideProgress has
     * therefore already cleared progressVisible, and the spinner never shows.
     */
    public void loadImage(String imageUri) {

        // The content's modification date and orientation feed the MediaStoreSignature, so a
        // change to either gives a new cache key. Without content, both values are 0.
        long imageWidth = content == null ? 0 : content.getDateModified();
        int imageHeight = content == null ? 0 : content.getOrientation();
        // Process exclude the bad files
        if (BitmapLoader.isSupportedImage(imageUri)) {
            // Load through Glide
            Glide.with(this)
                    .load(imageUri).asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    // No disk cache for the full image
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .thumbnail(
                            Glide.with(this)
                                    .load(imageUri).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).sizeMultiplier(0.1f).listener(previewListener)
                    )
                    .transform(new PhotoTransformation(getContext(), 1))
                    .signature(new MediaStoreSignature("", imageWidth, imageHeight))
                    .dontAnimate()
                    .listener(plainListener)
                    .into(imageView);

        }
        else {
            // Report error
            showError((Exception) null, false);
        }
        // Show progress until loaded
        showProgress();
    }

    //----------------------------------------------------------------------------------------------
    //  Content manipulation e.g. processing
    //----------------------------------------------------------------------------------------------

    private void applyPendingBitmap() {
        // Skip when the fragment is no longer alive
        if (!isAlive()) {
            // The timer and transition callbacks can run after the fragment has gone, so liveness
            // is checked first.
            return;
        }
        // With no deferred bitmap, this call only marks the image as shown.
        if (pendingBitmap != null && imageView != null) {
            imageView.setImageBitmap(pendingBitmap);
        }
        pendingBitmap = null;
        // Set even when nothing was applied, so later showBitmap calls let Glide set the image
        // directly.
        imageShown = true;
    }

    private boolean showError(Exception e, boolean isPreview) {
        loadOk = false;

        // Both listeners are used without null checks. For an unsupported image they are already
        // needed during onViewCreated.
        displayListener.onDisplayed(position, false);
        // Show error
        invalidText.setVisibility(android.view.View.VISIBLE);
        // The placeholder is shown centred and unscaled, with zoom disabled.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setScaleEnabled(false);
        imageView.setImageDrawable(errorDrawable);
        imageView.setBackgroundColor(errorBackGroundColor);
        // Update transition name for current shared view
        imageView.setTransitionName("transition_error");
        // Keeps the message text drawn above the image view.
        invalidText.bringToFront();
        hideProgress();
        // Report loaded
        loadListener.onLoaded(position, isPreview);
        // Returning true tells Glide the failure is handled, so Glide puts no error drawable of
        // its own over the placeholder.
        return true;
    }

    private boolean showBitmap(Bitmap bitmap, boolean isPreviewListener) {
        loadOk = true;
        displayListener.onDisplayed(position, true);
        // Undoes what a failed thumbnail showed; setScaleEnabled restores the scale type.
        invalidText.setVisibility(android.view.View.GONE);
        // Clears the error background from showError; 0 is fully transparent.
        imageView.setBackgroundColor(0);
        // Restores the real transition name that showError replaced.
        imageView.setTransitionName(content.getTransitionName());
        imageView.setScaleEnabled(true);
        hideProgress();
        // Report loaded
        loadListener.onLoaded(position, isPreviewListener);
        // check if loaded earlier than shared transition calls for this holder
        if (sharedElementEnabled && !imageShown && imageView.getDrawable() != null) {
            // Keep the bitmap until the shared element transition ends
            pendingBitmap = bitmap;
            // Deferral needs a drawable already on the view; an empty view gets the bitmap at
            // once. Returning true stops Glide from setting this bitmap. If the thumbnail and then
            // the full bitmap are both deferred, the later one replaces the earlier.
            return true;
        }
        // Returning false lets Glide put the bitmap into the view.
        return false;
    }

    public void showProgress() {
        // Show progress only if loading takes longer than 500 ms
        App.getMainHandler().postDelayed(() -> {
            // progressVisible is read when the task runs, not when it is posted, so a hideProgress
            // within the 500 ms suppresses the spinner. progress is null once the views are
            // unbound.
            if (progressVisible && progress != null) {
                progress.setVisibility(android.view.View.VISIBLE);
                progress.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.save_progress_rotate));
            }
        }, 500);
    }

    public void hideProgress() {
        // The flag is cleared before the null check, so a pending showProgress task stays
        // suppressed even after the view is gone.
        progressVisible = false;
        // Nothing to hide when the view is destroyed
        if (progress == null) {
            return;
        }
        // Important: destroy animation
        progress.setVisibility(android.view.View.GONE);
        // Stops the rotation animation started in showProgress.
        progress.clearAnimation();
    }

    //----------------------------------------------------------------------------------------------
    //  Getters & Setters
    //----------------------------------------------------------------------------------------------

    public View getImageView() {
        return imageView;
    }

    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Must be set before onViewCreated, which reads it once to decide whether to wait for the
     * transition; showBitmap reads it as well.
     */
    public void setSharedElementEnabled(boolean sharedElementEnabled) {
        this.sharedElementEnabled = sharedElementEnabled;
    }

    //==============================================================================================
    //  NESTED
    //==============================================================================================

    //----------------------------------------------------------------------------------------------
    //  Listeners
    //----------------------------------------------------------------------------------------------

    public interface LoadListener {

        /**
         * isPreviewListener is true for the thumbnail result, and false for the full image or an
         * unsupported file.
         */
        void onLoaded(int position, boolean isPreviewListener);
    }

    public interface DisplayListener {
        /**
         * displayed is true after a bitmap and false after an error.
         */
        void onDisplayed(int position, boolean displayed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_holder_item;
    }
}
