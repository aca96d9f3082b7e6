/*
 * Checks the photo saver end to end. A camera JPEG is saved to a cache file, cropped to the
 * requested size, with an EXIF orientation and an album row. A save whose album row cannot be
 * written reports an error and leaves no file. Outcome collects the saver's callback from its
 * thread and lets the test block until one arrives.
 */
package com.velvoro.filter.soda.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.util.Size;

import com.velvoro.filter.camera_common.AppState;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PhotoSaverTest extends AppTestCase {

    /**
     * Each screen hands the app to camera_common as it starts.
     */
    @Before
    public void screenStarted() {
        // Done before every test, since each test runs with its own App.
        AppState.setContext(App.getAppContext());
    }

    /**
     * Hears the saver's outcome on its thread.
     */
    private static class Outcome implements PhotoSaver.SaveCallback {
        /**
         * A single count, released by whichever of onFinished or onError runs first, so await
         * returns after the first outcome.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String finished;
        String error;

        @Override public void onStart(String srcPath) { }
        @Override public void onFiltering(String srcPath) { }
        @Override public void onEncoding(String srcPath) { }

        @Override
        public void onFinished(String resultPath, long millisecond) {
            finished = resultPath;
            done.countDown();
        }

        @Override
        public void onError(String srcPath, String cause) {
            // A null cause is stored as an empty string, so error is non-null whenever onError
            // ran, and a test can tell an error without a cause from no error.
            error = cause == null ? "" : cause;
            done.countDown();
        }

        Outcome await() throws InterruptedException {
            // Fails the test if neither callback arrives within 30 seconds.
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * A grey 240x180 camera frame.
     */
    private static byte[] jpeg() {
        Bitmap frame = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    private static Bitmap saveFromCamera(String name) throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Outcome outcome = new Outcome();
        // The source is 240x180 and the target 180x180, so the saved picture must be a 180x180
        // crop.
        PhotoSaver.getInstance().saveFromCamera(jpeg(), new Size(240, 180), new Size(180, 180),
                0, 0, false, target, outcome);
        assertEquals(target.getPath(), outcome.await().finished);
        // -1 is the default when the tag is absent, so a file written without an orientation tag
        // fails here.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(target.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        return BitmapFactory.decodeFile(target.getPath());
    }

    @Test
    public void cameraPictureIsSavedCroppedWithItsExifAndAlbumRow() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Bitmap saved = saveFromCamera("square.jpg");
        assertEquals(180, saved.getWidth());
        assertEquals(180, saved.getHeight());
        // One row means the save inserted exactly one album row into the installed store.
        assertEquals(1, store.count());
    }

    @Test
    public void saveThatTheAlbumRefusesReachesTheCallbackAndLeavesNoFile() throws Exception {
        // The device's media store refuses the row.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "refused.jpg");
        // No FakeMediaStore is installed in this test, so no provider takes the album row; the
        // asserts expect an error through onError and no file left at the target.
        Outcome outcome = new Outcome();
        PhotoSaver.getInstance().saveFromCamera(jpeg(), new Size(240, 180), new Size(240, 180), 0, 0, false, target, outcome);
        assertEquals(null, outcome.await().finished);
        assertNotNull(outcome.error);
        assertFalse(target.exists());
    }
}
