/*
 * Hosts the gallery screen: three fragments (top menu, thumbnail grid, folder list) are placed in
 * their containers, and GalleryEvent posts received in onEvent drive the folder panel, picture
 * opening and closing. The folderOpen flag is the shared state: toggleFolder flips it and animates
 * the folder container, and the top-menu arrow and thumbnail shadow events are then posted from
 * its new value. Each onStart re-runs the storage permission request, showing a rationale panel
 * for Korean locales and finishing the activity on refusal. Opening a picture starts the photo
 * screen with the caller class passed along, using a shared-element transition when the tapped
 * view has a transition name.
 */
package com.velvoro.filter.soda.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.bitmap.DeviceTilt;
import com.velvoro.filter.soda.navigation.ActivityStarter;
import com.velvoro.filter.soda.navigation.Destination;
import com.velvoro.filter.soda.navigation.PermissionDialog;
import com.velvoro.filter.soda.navigation.PermissionGroup;
import com.velvoro.filter.soda.navigation.PhotoActivityExtra;
import com.velvoro.filter.soda.analytics.PictureEvent;
import com.velvoro.filter.soda.ui.base.BaseActivity;
import com.velvoro.filter.soda.ui.base.BaseFragment;
import com.velvoro.filter.soda.ui.front.FrontActivity;
import com.velvoro.filter.soda.ui.gallery.folder.FolderFragment;
import com.velvoro.filter.soda.ui.gallery.selection.ExitSharedTransition;
import com.velvoro.filter.soda.ui.gallery.thumbnail.ThumbnailEvent;
import com.velvoro.filter.soda.ui.gallery.thumbnail.ThumbnailFragment;
import com.velvoro.filter.soda.ui.gallery.top.TopMenuEvent;
import com.velvoro.filter.soda.ui.gallery.top.TopMenuFragment;
import com.velvoro.filter.soda.util.LocaleUtils;
import com.velvoro.filter.soda.util.StateHolder;

/**
 * 사진 관련하여 기본적인 앱 기능을 제공하는 액티비티
 *
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Intent extra keys; CALLER_CLASS.name() is the key that readCallerClass reads the calling
     * activity's class from.
     */
    public enum ExtraKey {
        CALLER_CLASS;
    }

    private static final String TAG = "GalleryActivity";

    @BindView(R.id.gallery_thumbnail_container)
    public FrameLayout galleryContainer;
    @BindView(R.id.gallery_folder_container)
    public FrameLayout folderContainer;
    @BindView(R.id.gallery_top_menu_container)
    public FrameLayout menuContainer;

    /**
     * Class of the activity that opened the gallery, forwarded in PhotoActivityExtra when a
     * picture is opened; it is null when the intent has no such extra.
     */
    private Class<? extends BaseActivity> callerClass;

    /**
     * Layout ids of the containers; setupFragments places a fragment in each of the first three.
     */
    private final int topMenuContainerId = R.id.gallery_top_menu_container;
    private final int folderContainerId = R.id.gallery_folder_container;
    private final int thumbnailContainerId = R.id.gallery_thumbnail_container;
    private final int permissionRationalContainerId = R.id.gallery_permission_rational_container;

    BaseFragment topMenuFragment;
    ThumbnailFragment thumbnailFragment;
    BaseFragment folderFragment;

    /**
     * firstRun makes the first toggleFolder call hide the folder panel without animating.
     * folderOpen then tracks whether the panel is shown, and that first call sets it to false, so
     * its initial true never reaches the UI.
     */
    private boolean firstRun = true;
    private boolean folderOpen = true;

    @BindView(R.id.gallery_permission_rational_container)
    public ConstraintLayout permissionRationalContainer;

    @BindView(R.id.gallery_root_view)
    public View rootView;

    @BindString(R.string.error_load_picture)
    public String loadErrorMsg;

    @BindView(R.id.permission_rational_title)
    public TextView permissionRationalTitle;

    @BindView(R.id.permission_rational_desc)
    public TextView permissionRationalDesc;

    @BindInt(R.integer.base_view_anim_duration)
    public int animDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragments must exist before the exit transition callback below is built, because the
        // callback keeps the thumbnailFragment reference it is given. toggleFolder's first run
        // hides the folder container and posts ARROW_DOWN.
        setupFragments();
        toggleFolder();
        readCallerClass();

        // Shared elements are drawn inside their own view hierarchy during transitions instead of
        // in the window overlay.
        getWindow().setSharedElementsUseOverlay(false);
        setExitSharedElementCallback(
                ExitSharedTransition.createBuilder()
                        .withThumbnailFragment(thumbnailFragment)
                        .build()
        );

    }

    @Override protected void onStart() {
        super.onStart();

        // Runs on every start, so returning from settings or another screen re-checks storage
        // access.
        checkPermission();

        // Resets the shared tilt degrees to 0.0f each time the gallery becomes visible.
        DeviceTilt.Companion.setDegrees(0.0f);
    }

    @Override protected void onResume() {
        super.onResume();
        // Restores the screen after an INVISIBLE event set the root alpha to 0.
        rootView.setAlpha(1.0f);
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStop(){ super.onStop(); }

    @Override protected void onDestroy() { super.onDestroy(); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the return from the app-details screen opened by the denial dialog by requesting
        // storage again. A grant reloads the folders, while a refusal or a do-not-ask answer
        // finishes the activity.
        if (requestCode == Destination.AppDetailsFallbackDestination.INSTANCE.getRequestCode()) {
            PermissionGroup.STORAGE.withGrantListener(((FolderFragment) folderFragment)::refresh)
                    .withRevokeListener(this::finish)
                    .withDoNotRequestListener(it -> finish())
                    .request(this);
        }
    }

    /**
     * Creates new fragment instances on each call and replaces whatever is in the three
     * containers, all in one committed transaction.
     */
    private void setupFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        thumbnailFragment = ThumbnailFragment.newInstance();
        folderFragment = FolderFragment.newInstance();
        topMenuFragment = TopMenuFragment.newInstance();

        transaction.replace(topMenuContainerId, topMenuFragment)
                .replace(thumbnailContainerId, thumbnailFragment)
                .replace(folderContainerId, folderFragment);

        transaction.commit();
    }

    /**
     * 갤러리 폴더 열림/닫힘 동작
     */
    private void toggleFolder() {

        // The first call only hides the panel. Later calls animate from the current state before
        // flipping it, so animateFolder(true) means close. The arrow is posted afterwards from the
        // new state: open shows ARROW_UP and closed shows ARROW_DOWN.
        if (firstRun) {
            folderContainer.setVisibility(View.INVISIBLE);
            firstRun = false;
            folderOpen = false;
        } else {
            animateFolder(folderOpen);
            folderOpen = !folderOpen;
        }

        postTopMenuArrow();
    }

    private void postTopMenuArrow() {

        if (folderOpen)
            StateHolder.getInstance().post(new TopMenuEvent(TopMenuEvent.EventType.ARROW_UP));
        else
            StateHolder.getInstance().post(new TopMenuEvent(TopMenuEvent.EventType.ARROW_DOWN));
    }

    /**
     * Called after toggleFolder, so the shadow follows the panel's new state: it is shown while
     * the folder is open and hidden when it is closed.
     */
    private void postThumbnailShadow() {

        if (folderOpen)
            StateHolder.getInstance().post(new ThumbnailEvent(ThumbnailEvent.Type.SHOW_SHADOW));
        else
            StateHolder.getInstance().post(new ThumbnailEvent(ThumbnailEvent.Type.HIDE_SHADOW));
    }

    /**
     * Slides the folder container vertically. open=true means the panel is currently open, so it
     * moves up by its height to hide; open=false moves it to translationY 0. Example: a folder
     * height of 600 gives a target of -600 when closing and 0 when opening.
     */
    private void animateFolder(boolean open) {

        int translationY = 0;

        if (open)
            translationY = -folderFragment.getSize().y;

        // On the first opening the container is still invisible from the initial hide. It is
        // therefore placed one folder height above (y = -600 in the example), so it slides down
        // instead of appearing in place.
        if (folderContainer.getVisibility() == View.INVISIBLE)
            folderContainer.setY(folderFragment.getSize().y * -1);

        folderContainer.setVisibility(View.VISIBLE);
        // The animator starts without an explicit start call and runs for the animDuration
        // resource value.
        folderContainer.animate().translationY(translationY).setDuration(animDuration);
    }

    private void checkPermission() {
        if(PermissionDialog.DENIAL_PERMISSION.isShowing()){
            // 거부 다이얼로그가 보여지는 동안에는 다시 요청하지 않는다
            return;
        }
        // The rationale panel is shown only when storage access is missing and the locale is
        // Korean; other locales go straight to the request below.
        if(PermissionGroup.STORAGE.lacksPermissions(this)) {
            if(LocaleUtils.isKorean()) {
                permissionRationalTitle.setText(String.format("[%s %s]", getString(R.string.app_name), getString(R.string.permission_essential)));
                permissionRationalDesc.setText(getString(R.string.permission_rational_storage));
                permissionRationalContainer.setVisibility(View.VISIBLE);
            }
        }

        // The request is issued whether or not permission was lacking. A grant hides the rationale
        // panel and reloads the folder list; a refusal finishes the activity.
        PermissionGroup.STORAGE.withGrantListener(() -> {
                    permissionRationalContainer.setVisibility(View.INVISIBLE);
                    ((FolderFragment) folderFragment).refresh();
                })
                .withRevokeListener(this::finish)
                .withDoNotRequestListener(permissions -> {
                    // After a do-not-ask-again answer, the denial dialog either opens the app
                    // details screen, whose result is handled in onActivityResult, or finishes the
                    // activity.
                    PermissionDialog.DENIAL_PERMISSION
                            .setPositiveListener((dialog, which) ->
                                    ActivityStarter.Companion.start(this, Destination.AppDetailsFallbackDestination.INSTANCE))
                            .setNegativeListener((dialog, which) -> finish())
                            .show(this, permissions);

                })
                .request(this);
    }

    public void openPicture(GalleryEvent event) {

        // Closes the folder panel first, so it is not left open behind the photo screen.
        if (folderOpen) {
            toggleFolder();
        }

        ActivityOptionsCompat activityOptionsCompat = null;
        // Without a transition name there is no shared element to match, so makeBasic options are
        // used instead.
        if(ViewCompat.getTransitionName(event.getSharedView()) != null) {
            // 공유 요소 전환 이름이 있을 때만 전환 애니메이션을 쓴다.
            activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, event.getSharedView(), ViewCompat.getTransitionName(event.getSharedView()));
        }

        // Passes the position, the image path, the info's path, the info itself and callerClass to
        // the photo destination.
        ActivityStarter.Companion.startWithOptions(this, Destination.PhotoMainDestination.INSTANCE,
                new PhotoActivityExtra(event.getPosition(), event.getImagePath(),
                        event.getImageInfo().getPath(),
                        event.getImageInfo(), callerClass
                ),
                activityOptionsCompat == null ? ActivityOptionsCompat.makeBasic() : activityOptionsCompat
        );
        PictureEvent.PictureTracker.logOpenPicture(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery;
    }

    /**
     * 갤러리 액티비티를 호출한 액티비티의 클래스를 읽는다. 읽을 수 없으면 FrontActivity를 쓴다.
     */
    private void readCallerClass() {
        // The cast is unchecked. A missing extra gives null and a Class of any type passes, so the
        // FrontActivity fallback applies only when the extra is not a Class at all.
        try {
            callerClass = (Class<? extends BaseActivity>) getIntent().getSerializableExtra(ExtraKey.CALLER_CLASS.name());
        } catch (ClassCastException e) {
            callerClass = FrontActivity.class;
        }
    }

    /**
     * Bus subscriber for GalleryEvent posts; each event type maps to one UI action.
     */
    @com.squareup.otto.Subscribe
    public void onEvent(GalleryEvent event) {

        switch (event.getType()) {
            case TOP_CLICK:
                // Toggles the panel, then updates the thumbnail shadow from the new state.
                toggleFolder();
                postThumbnailShadow();
                break;

            case CLOSE:
                closeActivity();
                break;

            case FOLDER_SELECT:
                toggleFolder();
                break;

            case PICTURE_SELECT:
                openPicture(event);
                break;

            case SCROLL:
                // Scrolling the thumbnails closes an open folder panel and does nothing when it is
                // already closed.
                if (folderOpen) toggleFolder();
                break;
            case INVISIBLE:
                // Hides the screen by setting its alpha to 0; onResume sets it back to 1.
                rootView.setAlpha(0.0f);
                break;
            default:
                break;
        }
    }

    /**
     * Calls the base back handling directly, skipping this class's override and its folder check.
     */
    private void closeActivity() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder panel and hides the thumbnail shadow; only a back press
        // with the panel closed leaves the screen.
        if (folderOpen) {
            toggleFolder();
            thumbnailFragment.setShadowVisible(false);
        } else
            closeActivity();
    }

}
