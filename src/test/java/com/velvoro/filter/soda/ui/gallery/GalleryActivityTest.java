package com.velvoro.filter.soda.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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

import java.io.File;

public class GalleryActivityTest extends AppTestCase {

    @Test
    public void galleryListsFoldersAndPicturesAndOpensOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaStore store = FakeMediaStore.install();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File trip = store.addPicture(new File(pictures, "Trip"), "beach.jpg", 300);
        store.addPicture(new File(pictures, "Trip"), "dune.jpg", 200);
        store.addPicture(new File(pictures, "Soda"), "shot.jpg", 100);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name(), FrontActivity.class);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && ((RecyclerView) activity.findViewById(R.id.gallery_thumbnail_recycler)).getChildCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // All pictures, the app's folder second, then the others.
        RecyclerView folders = activity.findViewById(R.id.gallery_folder_recycler);
        assertEquals(3, folders.getAdapter().getItemCount());
        assertEquals("Soda", ((TextView) folders.getChildAt(1).findViewById(R.id.gallery_folder_name)).getText().toString());
        assertEquals(activity.getString(R.string.all_picture),
                ((TextView) activity.findViewById(R.id.gallery_top_folder_name)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.gallery_top_nums)).getText().toString());

        RecyclerView thumbnails = activity.findViewById(R.id.gallery_thumbnail_recycler);
        assertEquals(3, thumbnails.getChildCount());
        thumbnails.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoMainActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(trip.getPath(), opened.intent.getStringExtra(PhotoMainActivity.Arg.IMAGE_PATH.name()));
        assertEquals("self.bucket.total", opened.intent.getStringExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name()));
        assertEquals(trip.getPath(), ((ImageInfo) opened.intent.getParcelableExtra(PhotoMainActivity.Arg.CONTENT.name())).getPath());
    }
}
