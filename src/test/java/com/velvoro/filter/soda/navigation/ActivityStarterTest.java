/*
 * Checks how ActivityStarter turns destinations into started activities: the target class, the
 * request code, the extras keyed by PhotoMainActivity.Arg names and the intent flags. Each start
 * is read back from the shadow activity in the order it was made. A separate test checks that the
 * share chooser keeps its read grant and single-top flags.
 */
package com.velvoro.filter.soda.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;

import com.velvoro.filter.camera_common.media.album.ContentInfo;
import com.velvoro.filter.camera_common.media.album.ImageInfo;
import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.ui.front.FrontActivity;
import com.velvoro.filter.soda.ui.gallery.GalleryActivity;
import com.velvoro.filter.soda.ui.photo.main.PhotoMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ActivityStarterTest extends AppTestCase {

    @Test
    public void destinationsCarryTheirExtrasFlagsAndRequestCodes() {
        // get without setup is enough here, since only the activity's recorded starts are read.
        Activity activity = Robolectric.buildActivity(GalleryActivity.class).get();
        ShadowActivity shadow = shadowOf(activity);
        // The picture's path is passed twice: as the image path extra and inside the content
        // extra.
        ImageInfo picture = new ImageInfo("7", "/pictures/a.jpg", 10L, 90, ContentInfo.ContentTag.NORMAL);

        ActivityStarter.Companion.startWithOptions(activity, Destination.PhotoMainDestination.INSTANCE,
                new PhotoActivityExtra(3, "bucket", picture.getPath(), picture, GalleryActivity.class),
                ActivityOptionsCompat.makeBasic());
        // getNextStartedActivityForResult takes the oldest recorded start, so starts are read in
        // the order they were made.
        ShadowActivity.IntentForResult photo = shadow.getNextStartedActivityForResult();
        // Each destination has its own request code: 1003 for the photo screen, 1000 for the front
        // screen and 2001 for app details.
        assertEquals(1003, photo.requestCode);
        assertEquals(PhotoMainActivity.class.getName(), photo.intent.getComponent().getClassName());
        assertEquals(3, photo.intent.getIntExtra(PhotoMainActivity.Arg.POSITION.name(), -1));
        assertEquals("bucket", photo.intent.getStringExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name()));
        assertEquals("/pictures/a.jpg", photo.intent.getStringExtra(PhotoMainActivity.Arg.IMAGE_PATH.name()));
        // The parcelled content must equal the picture that was passed in.
        assertEquals(picture, photo.intent.getParcelableExtra(PhotoMainActivity.Arg.CONTENT.name()));
        assertEquals(GalleryActivity.class, photo.intent.getSerializableExtra(PhotoMainActivity.Arg.CALLER_CLASS.name()));

        ActivityStarter.Companion.start(activity, Destination.FrontDestination.INSTANCE);
        ShadowActivity.IntentForResult front = shadow.getNextStartedActivityForResult();
        assertEquals(1000, front.requestCode);
        assertEquals(FrontActivity.class.getName(), front.intent.getComponent().getClassName());
        // Equality, not a bit test: the front start must carry exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, front.intent.getFlags());

        ActivityStarter.Companion.start(activity, Destination.AppDetailsFallbackDestination.INSTANCE);
        ShadowActivity.IntentForResult details = shadow.getNextStartedActivityForResult();
        assertEquals(2001, details.requestCode);
        // The fallback opens this package's details through a package: uri.
        assertEquals("package:" + activity.getPackageName(), details.intent.getDataString());
    }

    @Test
    public void shareChooserKeepsItsReadGrant() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // One share target is registered for image sends, so the chooser has something to list.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), shareTarget("other.app"));

        Intent chooser = Destination.ShareDestination.INSTANCE.createIntentWithExtra(activity,
                new PhotoShareExtra(android.net.Uri.parse("content://com.velvoro.filter.soda.provider/x.jpg")));

        // Both flags are tested by bit, so other flags may be set as well.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    private static android.content.pm.ResolveInfo shareTarget(String packageName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        // A minimal resolve entry: only the package and an activity name built from it.
        return info;
    }
}
