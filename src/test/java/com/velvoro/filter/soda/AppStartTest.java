/*
 * Starts the app the way a launcher would, then checks three things: the front screen, the picture
 * folder migration, and the location and orientation listeners that follow the activity's life
 * cycle. collectTexts walks the shown view tree depth first, so the launch test can match the
 * first text found against the front_title_1..9 strings before clicking the three front buttons.
 * The migration test waits out any running AppFolderMigrator thread, then runs fresh migrators
 * itself against a FakeMediaStore. The last test builds FrontActivity directly and compares the
 * listeners before and after pause and stop.
 */
package com.velvoro.filter.soda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvoro.filter.camera_common.sensor.OrientationSensor;
import com.velvoro.filter.soda.ui.front.FrontActivity;
import com.velvoro.filter.soda.ui.home.HomeActivity;
import com.velvoro.filter.soda.update.AppFolderMigrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start in its host: Robolectric builds App from the manifest and launches the activity
 * that the manifest's launcher intent names. It prints what the screen shows and what each of the
 * front buttons starts (README: the start command).
 */
public class AppStartTest extends AppTestCase {

    /**
     * Parents come before children, so the list keeps layout order. Hidden views are pruned with
     * their whole subtree, because isShown is false when the view or any ancestor is not visible,
     * and empty TextViews add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void launcherOpensTheFrontScreen() throws Exception {
        // Gives every data source a media info of 2000 ms with no preparation delay, since
        // Robolectric's shadow player has no info for unknown sources.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so
        // isShown holds for the laid-out views.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Started " + launcher.getSimpleName() + ", showing " + texts);

        assertEquals(FrontActivity.class, launcher);
        List<String> headlines = new ArrayList<>();
        // The titles are looked up by resource name, front_title_1 to front_title_9, so the first
        // shown text may be any of them.
        for (int i = 1; i <= 9; i++) {
            headlines.add(app.getString(app.getResources().getIdentifier("front_title_" + i, "string", app.getPackageName())));
        }
        assertTrue(headlines.contains(texts.get(0)));
        assertTrue(texts.containsAll(Arrays.asList(app.getString(R.string.camera), app.getString(R.string.all_picture))));
        // getNextStartedActivity also removes the intent from the shadow's queue, so each click is
        // matched with its own intent; only the camera button's target is asserted.
        for (int id : new int[] {R.id.camera, R.id.gallery, R.id.setting}) {
            screen.findViewById(id).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            System.out.println("Tap " + app.getResources().getResourceEntryName(id) + ": starts "
                    + started.getComponent().getShortClassName());
            if (id == R.id.camera) {
                assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void oldPictureFolderBecomesTheAppFolderOnceItCanBeRenamed() throws Exception {
        // The start's own try ran before storage was granted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits for any migrator thread started by the app's launch, so it cannot run
            // alongside the migrations below.
            if (thread instanceof AppFolderMigrator) {
                thread.join();
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaStore store = FakeMediaStore.install();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File old = store.addPicture(new File(pictures, "Picnic"), "a.jpg", 100);
        File taken = store.addPicture(new File(pictures, App.getAppFolder()), "b.jpg", 200);
        // The flag is kept in preferences that outlive one test; an earlier test's start may have set it.
        ReflectionHelpers.setField(App.getAppUpdateManager(), "changedAppFolder", false);

        // The app folder holds a picture already, so the old folder cannot take its name.
        AppFolderMigrator.create(App.getAppUpdateManager()).run();
        assertFalse(App.getAppUpdateManager().isChangedAppFolder());
        assertTrue(old.exists());
        assertEquals(Arrays.asList(old.getPath(), taken.getPath()), store.paths());

        // With the app folder's picture deleted the rename can go through: a.jpg moves under the
        // app folder, and its store entry's path follows it.
        taken.delete();
        AppFolderMigrator.create(App.getAppUpdateManager()).run();
        assertTrue(App.getAppUpdateManager().isChangedAppFolder());
        File moved = new File(new File(pictures, App.getAppFolder()), "a.jpg");
        assertTrue(moved.exists());
        assertEquals(moved.getPath(), store.paths().get(0));
    }

    @Test
    public void foregroundResumesAndBackgroundPausesLocationAndOrientation() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Position saving is turned on before the activity starts, and together with the location
        // grant this is what the resume's single location listener depends on.
        App.getCameraSettings().setPositionSave(true);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        OrientationSensor orientation = OrientationSensor.getInstance(App.getAppContext());

        ActivityController<FrontActivity> front = Robolectric.buildActivity(FrontActivity.class).setup();
        assertEquals(1, shadowOf(location).getRequestLocationUpdateListeners().size());
        // The singleton sensor's private listener field is read by name, so renaming that field
        // breaks this test at run time.
        assertNotNull(ReflectionHelpers.getField(orientation, "listener"));

        // Pause and then stop is the app going to the background, after which both the location
        // and the orientation listeners must be gone.
        front.pause().stop();
        assertEquals(0, shadowOf(location).getRequestLocationUpdateListeners().size());
        assertNull(ReflectionHelpers.getField(orientation, "listener"));
    }
}
