/*
 * Exercises the photo viewer and the editor screens against a fake media store that holds three
 * pictures, a.jpg, b.jpg and c.jpg, in one Trip folder. The viewer is opened through
 * open(position) with the extras the gallery sends. The share screen is opened through an
 * ACTION_SEND intent carrying either a file URI or a content URI served by OtherAppFiles.
 * chooseBlossom picks the second filter in the strip at 60 %, and it is the edit every save, share
 * and back test relies on; a successful save always grows the store from three pictures to four.
 * Most checks wait on a condition, because images load and saves finish after the looper idles.
 */
package com.velvoro.filter.soda.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvoro.filter.camera_common.media.album.ContentInfo;
import com.velvoro.filter.camera_common.media.album.ImageInfo;
import com.velvoro.filter.camera_common.util.FileHelper;
import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.FakeMediaStore;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.ui.front.FrontActivity;
import com.velvoro.filter.soda.ui.photo.common.SaveView;
import com.velvoro.filter.soda.ui.photo.main.PhotoMainActivity;
import com.velvoro.filter.soda.ui.photo.menu.BasePhotoActivity;
import com.velvoro.filter.soda.ui.photo.share.PhotoShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PhotoScreensTest extends AppTestCase {

    private FakeMediaStore store;
    /**
     * The files of a.jpg, b.jpg and c.jpg, indexed like the viewer's positions.
     */
    private File[] pictures;

    @Before
    public void putPictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One external storage holds the pictures, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        store = FakeMediaStore.install();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip");
        // The pictures are added with 300, 200 and 100 in that order, and open gives each
        // ImageInfo the same number, 300 − 100 × position.
        pictures = new File[] {store.addPicture(folder, "a.jpg", 300), store.addPicture(folder, "b.jpg", 200),
                store.addPicture(folder, "c.jpg", 100)};
    }

    /**
     * Builds the viewer at a zero-based position with the extras the gallery sends: the
     * all-pictures bucket, the picture's path, an ImageInfo and the front screen as caller. For
     * position 1 the ImageInfo holds "1", the path of b.jpg and 200.
     */
    private ActivityController<PhotoMainActivity> open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoMainActivity.class)
                .putExtra(PhotoMainActivity.Arg.POSITION.name(), position)
                .putExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name(), "self.bucket.total")
                .putExtra(PhotoMainActivity.Arg.IMAGE_PATH.name(), pictures[position].getPath())
                .putExtra(PhotoMainActivity.Arg.CONTENT.name(), new ImageInfo(String.valueOf(position), pictures[position].getPath(), 300 - 100 * position, 0, ContentInfo.ContentTag.NORMAL))
                .putExtra(PhotoMainActivity.Arg.CALLER_CLASS.name(), FrontActivity.class);
        ActivityController<PhotoMainActivity> controller = Robolectric.buildActivity(PhotoMainActivity.class, intent).setup();
        // Window focus is given straight to the activity, after setup, not through the controller.
        controller.get().onWindowFocusChanged(true);
        return controller;
    }

    /**
     * Reads a TextView's text by id; a view of any other type throws ClassCastException.
     */
    private static String text(PhotoMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void viewerOpensAtTheTappedPictureAndPages() throws Exception {
        PhotoMainActivity activity = open(1).get();
        // The indicator's text stays empty until it is filled, so tests wait on that before
        // reading the screen.
        waitFor(() -> text(activity, R.id.indexIndicator).length() > 0);
        // Position 1 shows as 2 / 3, because the indicator counts from one.
        assertEquals("2 / 3", text(activity, R.id.indexIndicator));

        ViewPager pager = activity.findViewById(R.id.photoViewPager);
        // Each page shows its picture, not the text for one that can't be read.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ImageView image = page.findViewById(R.id.photo_photo_image);
            // Each page ends with either a bitmap or its invalid text showing. Waiting on either
            // one lets the next line tell the two apart.
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                    || page.findViewById(R.id.photo_invalid_text).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, page.findViewById(R.id.photo_invalid_text).getVisibility());
        }
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 / 3", text(activity, R.id.indexIndicator));
    }

    /**
     * Blossom from the strip, at 60 %.
     */
    private static void chooseBlossom(BasePhotoActivity<?, ?, ?> activity) throws InterruptedException {
        // The strip lists three entries, and index 1 is Blossom.
        RecyclerView strip = activity.findViewById(R.id.filter_menu_recycler);
        waitFor(() -> strip.getChildCount() == 3);
        // The entry is tapped, the looper idles, and then it is tapped again.
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        strip.getChildAt(1).performClick();
        SeekBar seekBar = activity.findViewById(R.id.filter_menu_slider);
        // The slider's listener is driven directly with progress 60 and fromUser true, which the
        // filter keeps as intensity 0.6.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filteredPictureIsSavedIntoTheAlbum() throws Exception {
        PhotoMainActivity activity = open(0).get();
        waitFor(() -> text(activity, R.id.indexIndicator).length() > 0);
        // The photo starts as it is, and the strip lists the shipped filters.
        assertEquals("Original", FilterManager.getPhotoInstance().getSelectedFilter().second.getName());
        chooseBlossom(activity);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.filter_menu_recycler)).getAdapter().getItemCount());
        assertEquals("Blossom", text(activity, R.id.filterNameE));
        assertEquals(0.6f, FilterManager.getPhotoInstance().getSelectedFilter().second.getIntensity(), 0.001f);

        SaveView save = activity.findViewById(R.id.saveIcon);
        // Save starts READY and only reaches SUCCESS once the filtered picture is stored, which
        // raises the count from 3 to 4.
        assertEquals(SaveView.SaveViewState.READY, save.getState());
        save.performClick();
        waitFor(() -> save.getState() == SaveView.SaveViewState.SUCCESS);
        assertEquals(SaveView.SaveViewState.SUCCESS, save.getState());
        assertEquals(4, store.count());
    }

    /**
     * Unwraps the chooser the share goes through and returns the send intent inside EXTRA_INTENT;
     * any action other than ACTION_CHOOSER fails the assertion.
     */
    private static Intent sharedStream(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsThePictureAndAnEditOnlyOnceSaved() throws Exception {
        ComponentName other = new ComponentName("org.example.messenger", "org.example.messenger.Send");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(other);
        packages.addIntentFilterForActivity(other, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
        PhotoMainActivity activity = open(0).get();
        waitFor(() -> text(activity, R.id.indexIndicator).length() > 0);

        // Unedited, the picture itself goes out.
        activity.findViewById(R.id.shareIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = sharedStream(shadowOf(activity).getNextStartedActivity());
        // The wrapped send intent names that app's activity as its component.
        assertEquals(other, send.getComponent());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out as a content URI under the app's own provider authority, with a
        // path ending in its file name.
        assertEquals("content", uri.getScheme());
        assertEquals("com.velvoro.filter.soda.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.jpg"));

        // Edited, it asks first, then saves and sends the saved picture.
        chooseBlossom(activity);
        activity.findViewById(R.id.shareIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing starts until the edit-share dialog is answered.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.photo_edit_share), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming saves first, so the store reaches 4. The share then sends the saved file, a
        // .jpg other than a.jpg.
        waitFor(() -> store.count() == 4);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        uri = sharedStream(shadowOf(activity).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM);
        assertFalse(uri.getPath().endsWith("/a.jpg"));
        assertTrue(uri.getPath().endsWith(".jpg"));
    }

    @Test
    public void backWithAnUnsavedEditAsksBeforeLeaving() throws Exception {
        PhotoMainActivity activity = open(0).get();
        waitFor(() -> text(activity, R.id.indexIndicator).length() > 0);
        chooseBlossom(activity);
        // With Blossom chosen and not saved, back only raises the edit-exit dialog.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.photo_edit_exit), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog leaves the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coachMarkShowsUntilTapped() throws Exception {
        ActivityController<PhotoMainActivity> first = open(0);
        View wall = first.get().findViewById(R.id.coachMarkWall);
        // A first opening shows both the wall and the coach mark over the viewer.
        assertEquals(View.VISIBLE, wall.getVisibility());
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.coachMark).getVisibility());
        wall.performClick();
        assertEquals(View.INVISIBLE, wall.getVisibility());
        // The first viewer is fully torn down before the second opens, so the second can only show
        // what was kept from the tap.
        first.pause().stop().destroy();

        PhotoMainActivity second = open(1).get();
        assertEquals(View.INVISIBLE, second.findViewById(R.id.coachMarkWall).getVisibility());
    }

    @Test
    public void pictureSentToTheAppCanBeFilteredAndSaved() throws Exception {
        // A file URI to c.jpg, sent from outside, opens the share editor directly.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), PhotoShareActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictures[2]));
        PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        chooseBlossom(activity);
        assertEquals("Blossom", ((TextView) activity.findViewById(R.id.filterNameE)).getText().toString());
        SaveView save = activity.findViewById(R.id.saveIcon);
        save.performClick();
        waitFor(() -> save.getState() == SaveView.SaveViewState.SUCCESS);
        assertEquals(4, store.count());
    }

    /**
     * Another app's provider, which serves the files of one folder and lists no media columns.
     */
    public static class OtherAppFiles extends ContentProvider {
        /**
         * Set by the test before the provider is registered. It is static because Robolectric
         * creates the provider instance itself, and openFile resolves names against it.
         */
        static File folder;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void pictureFromAnotherAppsProviderOpensAndItsCopyGoesWithTheScreen() throws Exception {
        OtherAppFiles.folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "other");
        OtherAppFiles.folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(OtherAppFiles.folder, "IMG_0042.jpg"))) {
            // A 60 × 40 ARGB bitmap compressed as JPEG at quality 90 gives a real, decodable file.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered under the authority the sent URI names.
        Robolectric.setupContentProvider(OtherAppFiles.class, "org.example.messenger.files");
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), PhotoShareActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://org.example.messenger.files/shared/IMG_0042.jpg"));
        ActivityController<PhotoShareActivity> controller = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup();
        PhotoShareActivity activity = controller.get();
        activity.onWindowFocusChanged(true);
        // After setup, the screen holds a copy in its cache directory at the URI's path,
        // shared/IMG_0042.jpg.
        File copy = new File(activity.getCacheDir(), "shared/IMG_0042.jpg");
        assertTrue(copy.exists());
        ImageView image = activity.findViewById(R.id.photo_photo_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, activity.findViewById(R.id.photo_invalid_text).getVisibility());

        chooseBlossom(activity);
        SaveView save = activity.findViewById(R.id.saveIcon);
        save.performClick();
        waitFor(() -> save.getState() == SaveView.SaveViewState.SUCCESS);
        assertEquals(4, store.count());
        // The app folder then holds just the one saved picture.
        assertEquals(1, FileHelper.getAppDirectory().list().length);

        controller.pause().stop().destroy();
        // Destroying the screen deletes its cached copy.
        assertFalse(copy.exists());
    }
}
