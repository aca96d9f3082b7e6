/*
 * Checks the gallery screen against a fake media store. It covers how folders and thumbnails are
 * listed from the stored pictures, how the top bar opens the folder panel and a folder narrows the
 * list, how pictures added later show up, the empty-album text, and how a storage permission
 * refused for good leads to the app's settings. Most tests grant storage and install the store
 * through grantedStore, add pictures, build the activity, then step the main looper or wait on a
 * condition, because the album arrives after setup. Two helpers read the lists: one records the
 * rows an adapter reports as inserted, the other reads a folder row's count.
 */
package com.velvoro.filter.soda.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvoro.filter.camera_common.media.album.ImageInfo;
import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.FakeMediaStore;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.front.FrontActivity;
import com.velvoro.filter.soda.ui.photo.main.PhotoMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GalleryActivityTest extends AppTestCase {

    /**
     * The public Pictures folder of external storage; every test's folders are made inside it.
     */
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    /**
     * The media store, with storage granted to the app.
     */
    private static FakeMediaStore grantedStore() {
        // Both storage permissions are granted before the store is installed. The denial test
        // skips this helper, so its gallery starts without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return FakeMediaStore.install();
    }

    @Test
    public void galleryListsFoldersAndPicturesAndOpensOne() throws Exception {
        FakeMediaStore store = grantedStore();
        // The pictures are added with 300, 200 and 100. beach.jpg, added with 300, comes out as
        // the first thumbnail, so its file is kept to check the picture that gets opened.
        File trip = store.addPicture(new File(pictures, "Trip"), "beach.jpg", 300);
        store.addPicture(new File(pictures, "Trip"), "dune.jpg", 200);
        store.addPicture(new File(pictures, "Soda"), "shot.jpg", 100);

        // The caller class extra is the one the front screen sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name(), FrontActivity.class);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Thumbnails arrive over several looper turns, so this sleeps 50 ms and idles again, at
        // most 50 times (2.5 s in all), until three rows are laid out.
        for (int i = 0; i < 50 && ((RecyclerView) activity.findViewById(R.id.gallery_thumbnail_recycler)).getChildCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // All pictures, the app's folder second, then the others.
        RecyclerView folders = activity.findViewById(R.id.gallery_folder_recycler);
        // Three folder rows: all pictures, then Soda, then Trip.
        assertEquals(3, folders.getAdapter().getItemCount());
        TextView folderName = folders.getChildAt(1).findViewById(R.id.gallery_folder_name);
        assertEquals("Soda", folderName.getText().toString());
        folderName.setText(null);
        assertEquals("", folderName.getText().toString());
        // The top bar starts on all pictures, with a count of 3, one for each picture added.
        assertEquals(activity.getString(R.string.all_picture),
                ((TextView) activity.findViewById(R.id.gallery_top_folder_name)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.gallery_top_nums)).getText().toString());

        RecyclerView thumbnails = activity.findViewById(R.id.gallery_thumbnail_recycler);
        assertEquals(3, thumbnails.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_thumbnail_no_picture).getVisibility());
        thumbnails.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoMainActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(trip.getPath(), opened.intent.getStringExtra(PhotoMainActivity.Arg.IMAGE_PATH.name()));
        // Opened from the all-pictures folder, the picture goes out with the bucket id
        // self.bucket.total and with its path, both as a string and inside the parcelled
        // ImageInfo.
        assertEquals("self.bucket.total", opened.intent.getStringExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name()));
        assertEquals(trip.getPath(), ((ImageInfo) opened.intent.getParcelableExtra(PhotoMainActivity.Arg.CONTENT.name())).getPath());
    }

    /**
     * Registers an observer on the list's adapter and returns a list that it fills with every
     * position named by onItemRangeInserted. For example, a range with start 3 and count 2 adds 3
     * and 4. Only insertions after this call are recorded; item changes and full data-set
     * refreshes add nothing.
     */
    private static List<Integer> insertedRows(RecyclerView list) {
        List<Integer> rows = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                for (int i = 0; i < count; i++) {
                    rows.add(start + i);
                }
            }
        });
        return rows;
    }

    /**
     * Text of the count view in the folder row laid out at child index row; it throws if fewer
     * rows are laid out.
     */
    private static CharSequence folderCount(RecyclerView folders, int row) {
        return ((TextView) folders.getChildAt(row).findViewById(R.id.gallery_folder_number)).getText();
    }

    @Test
    public void topBarOpensTheFoldersAndAFolderShowsOnlyItsPictures() throws Exception {
        FakeMediaStore store = grantedStore();
        store.addPicture(new File(pictures, "Trip"), "beach.jpg", 300);
        store.addPicture(new File(pictures, "Soda"), "shot.jpg", 100);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView thumbnails = activity.findViewById(R.id.gallery_thumbnail_recycler);
        // Two pictures in two folders give two thumbnails under all pictures.
        waitFor(() -> thumbnails.getChildCount() == 2);

        View folderPanel = activity.findViewById(R.id.gallery_folder_container);
        // The folder panel starts invisible, not gone.
        assertEquals(View.INVISIBLE, folderPanel.getVisibility());
        activity.findViewById(R.id.gallery_top_item_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, folderPanel.getVisibility());

        RecyclerView folders = activity.findViewById(R.id.gallery_folder_recycler);
        // A picture added while the panel shows counts in its folder and in all photos.
        store.addPicture(new File(pictures, "Trip"), "dune.jpg", 400);
        // Row 0 is all photos, now 3; row 2 is Trip, now holding beach.jpg and dune.jpg.
        waitFor(() -> "3".contentEquals(folderCount(folders, 0)));
        assertEquals("3", folderCount(folders, 0));
        assertEquals("2", folderCount(folders, 2));
        // A new folder's row is told to the list as inserted, as its positions and animations need.
        List<Integer> insertedFolders = insertedRows(folders);
        // The observer was registered after the dune update, so only Zoo's arrival is recorded, at
        // position 3.
        store.addPicture(new File(pictures, "Zoo"), "lion.jpg", 500);
        waitFor(() -> folders.getChildCount() == 4);
        assertEquals(Collections.singletonList(3), insertedFolders);

        // Registered before the folder tap, so it records exactly the rows the folder switch
        // inserts.
        List<Integer> insertedThumbnails = insertedRows(thumbnails);

        // The fourth row laid out now opens Trip, and its two pictures come in as inserted rows 0
        // and 1.
        folders.getChildAt(3).performClick();
        waitFor(() -> thumbnails.getChildCount() == 2);
        assertEquals(Arrays.asList(0, 1), insertedThumbnails);
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.gallery_top_folder_name)).getText().toString());
        assertEquals(2, thumbnails.getChildCount());

        // With the panel closed again, back leaves the gallery.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyAlbumShowsTheNoPictureText() throws Exception {
        // The store is installed empty, with no pictures at all.
        grantedStore();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        View noPicture = activity.findViewById(R.id.gallery_thumbnail_no_picture);
        waitFor(() -> noPicture.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noPicture.getVisibility());
    }

    @Test
    public void withoutStorageAndNoAskingAgainTheDenialOffersTheAppSettings() {
        // No storage permission is granted here, so the gallery's permission fragment is left
        // waiting for a result.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With no rationale to show for either permission, the denial counts as refused for good.
        for (String permission : storage) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        ((android.app.Fragment) activity.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, storage, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        // The newest dialog is the denial. Its positive button opens the app's details page in
        // system settings, addressed by a package: URI.
        AlertDialog denial = (AlertDialog) ShadowDialog.getLatestDialog();
        denial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.velvoro.filter.soda", settings.getDataString());
    }
}
