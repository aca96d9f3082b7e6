/*
 * Runs the camera home screen with two shadow cameras and checks gestures, the bottom menu, the
 * timer, analytics, a refused storage permission and taking a picture. Each test reaches a ready
 * camera through openReadyCamera: it builds the activity, gives it window focus, hands the camera
 * view a surface the size of the screen and reports a first rendered frame. firstPreviewFrame then
 * feeds a preview callback where a live preview matters. The camera object is reached by
 * reflection through the fragment's presenter, so those private field names tie these tests to the
 * screen's structure. swipe plays a down, move and up sequence, and a tap is a swipe that doesn't
 * move.
 */
package com.velvoro.filter.soda.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvoro.filter.camera_common.camera1.view.CameraViewEx;
import com.velvoro.filter.camera_common.util.FileHelper;
import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.analytics.SettingsEvent;
import com.velvoro.filter.soda.settings.EditorSettings;
import com.velvoro.filter.soda.ui.gallery.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * At xxhdpi one dp is 3 px, so the screen is 360 × 3 = 1080 px wide and 780 × 3 = 2340 px tall,
 * the size every surface below is given.
 */
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class HomeActivityTest extends AppTestCase {

    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Camera 0 faces back, mounted at 90°, and camera 1 faces front, at 270°. The tests tell
        // which camera is open by these ids.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * The screen with its camera open and drawing.
     */
    private static HomeActivity openReadyCamera() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Window focus comes after setup, as on a device, and the idle runs whatever that posts.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        CameraViewEx cameraView = activity.findViewById(R.id.camera_view);
        // The texture is 1080 × 2340, the full screen in pixels.
        cameraView.onTextureSizeChanged(1080, 2340, new SurfaceTexture(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The renderer reports its first frame, as GL would.
        ((CameraViewEx.Listener) ReflectionHelpers.getField(cameraView, "listener")).onFrameRendered();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The camera the screen's controller holds.
     */
    private static Object cameraDevice(HomeActivity activity) {
        // The chain goes from the first support fragment's presenter to its cameraController, then
        // that one's previewManager, then cameraDevice. Each step reads a private field, so a
        // renamed field or a different first fragment breaks every test that uses this helper.
        Object presenter = ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "presenter");
        Object previewManager = ReflectionHelpers.getField(ReflectionHelpers.getField(presenter, "cameraController"), "previewManager");
        return ReflectionHelpers.getField(previewManager, "cameraDevice");
    }

    /**
     * The opened camera delivers its first preview frame.
     */
    private static void firstPreviewFrame(HomeActivity activity) {
        // getCamera is called by reflection on that device to reach the android.hardware.Camera.
        // An empty buffer is enough to fire the registered preview callback.
        Camera camera = ReflectionHelpers.callInstanceMethod(cameraDevice(activity), "getCamera");
        shadowOf(camera).invokePreviewCallback(new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one down time and are 50 ms apart. The single move sits at the
        // midpoint, for example (550, 1000) for a swipe from 900 to 200 at y 1000.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        // The idle runs whatever the gesture posted, so callers can check results straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesChangeTheFilterAndTheCameraAndTheGalleryButtonOpensTheGallery() {
        HomeActivity activity = openReadyCamera();
        View cameraView = activity.findViewById(R.id.camera_view);
        TextView filterName = activity.findViewById(R.id.camera_filter_name);

        // A right-to-left swipe of 700 px turns to Cloud, and the swipe back returns to Blossom.
        swipe(cameraView, 900, 1000, 200, 1000);
        assertEquals("Cloud", filterName.getText().toString());
        swipe(cameraView, 200, 1000, 900, 1000);
        assertEquals("Blossom", filterName.getText().toString());

        // The tap and the exposure checks below come after a preview frame has arrived.
        firstPreviewFrame(activity);
        // A tap focuses there.
        swipe(cameraView, 300, 600, 300, 600);
        View focus = activity.findViewById(R.id.camera_focus);
        ConstraintLayout.LayoutParams focusAt = (ConstraintLayout.LayoutParams) focus.getLayoutParams();
        // The focus ring is centred on the tap. With a ring 150 px wide, for example, the left
        // margin is 300 − 75 = 225.
        assertEquals(300 - focus.getWidth() / 2, focusAt.leftMargin);
        assertEquals(600 - focus.getHeight() / 2, focusAt.topMargin);

        // The exposure slider at its top sets the camera's highest compensation.
        SeekBar exposure = activity.findViewById(R.id.camera_exposure_bar);
        swipe(exposure, 10, 0, 10, 0);
        assertEquals("+2.0", ((TextView) activity.findViewById(R.id.camera_exposure_value)).getText().toString());
        // The parameters are fetched again from the camera device, so this checks what reached the
        // camera, not the slider's own state.
        Camera.Parameters parameters = ReflectionHelpers.callInstanceMethod(cameraDevice(activity), "getParameters");
        assertEquals(parameters.getMaxExposureCompensation(), parameters.getExposureCompensation());

        // A swipe down turns to the front camera, which opens once the view has its surface again.
        swipe(cameraView, 540, 400, 540, 1400);
        ((CameraViewEx) cameraView).onTextureSizeChanged(1080, 2340, new SurfaceTexture(2));
        shadowOf(Looper.getMainLooper()).idle();
        // Id 1 is the front camera added in device().
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The gallery starts with a plain startActivity, not for a result, so it is read with
        // getNextStartedActivity.
        activity.findViewById(R.id.bottom_menu_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterButtonClosesAndOpensTheFilterStrip() {
        HomeActivity activity = openReadyCamera();
        View shutter = activity.findViewById(R.id.bottom_menu_shutter);
        TextView countdown = activity.findViewById(R.id.camera_countdown);
        View filter = activity.findViewById(R.id.bottom_menu_filter);
        // With the strip open, the shutter is drawn at 0.625 scale.
        assertEquals(0.625f, shutter.getScaleX(), 0.001f);

        filter.performClick();
        // Two seconds of looper time let the closing animation finish before the end values are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1f, shutter.getScaleX(), 0.001f);
        // Closed, the shutter is back at full scale and the menu container sits at translation 0.
        assertEquals(0f, activity.findViewById(R.id.bottom_menu_main_container).getTranslationY(), 0.001f);
        // The countdown label doubles as the message for the strip's state, and EditorSettings
        // keeps whether the strip is open.
        assertEquals(activity.getString(R.string.filter_list_close), countdown.getText().toString());
        assertFalse(EditorSettings.INSTANCE.getFilterListState().isOpen());

        filter.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0.625f, shutter.getScaleX(), 0.001f);
        // Reopened, the filter button shows the btn_filter_on_w image.
        assertEquals(R.drawable.btn_filter_on_w,
                shadowOf(((android.widget.ImageView) filter).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.filter_list_open), countdown.getText().toString());
        assertTrue(EditorSettings.INSTANCE.getFilterListState().isOpen());
    }

    @Test
    public void timerCountsDownAndATapCancelsThePicture() throws InterruptedException {
        HomeActivity activity = openReadyCamera();
        firstPreviewFrame(activity);
        TextView countdown = activity.findViewById(R.id.camera_countdown);
        // One press of the timer button selects three seconds.
        activity.findViewById(R.id.bottom_menu_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.timer_3), countdown.getText().toString());

        activity.findViewById(R.id.bottom_menu_shutter).performClick();
        // The shutter starts the count, which first shows 3; the tap on the camera view that
        // follows it cancels the count.
        waitFor(2_000, () -> "3".contentEquals(countdown.getText()));
        assertEquals("3", countdown.getText().toString());
        View cameraView = activity.findViewById(R.id.camera_view);
        swipe(cameraView, 540, 1000, 540, 1000);

        // Past the end of the countdown, no picture was taken.
        waitFor(4_000, () -> false);
        // listFiles gives null when the app folder was never made, which also means nothing was
        // saved.
        File[] taken = FileHelper.getAppDirectory().listFiles();
        assertTrue(taken == null || taken.length == 0);
        // The countdown stopped where the tap found it.
        assertEquals("3", countdown.getText().toString());
        // The shutter is enabled again, so a new picture can be taken.
        assertTrue(activity.findViewById(R.id.bottom_menu_shutter).isEnabled());
    }

    @Test
    public void tenSecondTimerIsLoggedAsTen() {
        HomeActivity activity = openReadyCamera();
        // Three presses step the timer on to ten seconds.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.bottom_menu_timer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.timer_10),
                ((TextView) activity.findViewById(R.id.camera_countdown)).getText().toString());

        // logTimer is called directly with the activity, and only the newest recorded event is
        // checked: name MO03_Timer_SS, value "10".
        SettingsEvent.SettingsTracker.logTimer(activity);
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getEvents();
        assertEquals("MO03_Timer_SS", events.get(events.size() - 1).first);
        assertEquals("10", events.get(events.size() - 1).second.getString("value"));
    }

    @Test
    public void storageReadingRefusedForGoodOffersTheAppDetails() {
        // Only reading is denied; writing and the camera stay granted from device().
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity activity = controller.get();
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // No rationale to show means the refusal counts as final.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(read[0], false);
        ((android.app.Fragment) activity.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, read, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        // Reading has no label of its own, so the plain message stands.
        AlertDialog denial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_deny_desc),
                ((TextView) denial.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the app's details page in system settings.
        denial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraOpensOnFocusAndTheShutterTakesAPicture() {
        HomeActivity activity = openReadyCamera();
        // Camera 0, the back camera, is the one opened first.
        assertTrue(ShadowCamera.getLastOpenedCameraId() == 0);

        // The camera's icons are on once it is ready.
        assertTrue(activity.findViewById(R.id.bottom_menu_shutter).isEnabled());
        activity.findViewById(R.id.bottom_menu_shutter).performClick();

        // The picture is filtered and saved into the app's folder.
        File folder = FileHelper.getAppDirectory();
        // The loop advances looper time by 100 ms and sleeps 20 ms of real time on each turn,
        // until a file shows up or 30 s pass. folder.list() is null while the folder doesn't
        // exist.
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline && (folder.list() == null || folder.list().length == 0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(20);
        }
        // One shutter press writes exactly one JPEG.
        assertEquals(1, folder.list().length);
        assertTrue(folder.list()[0].endsWith(".jpg"));
    }
}
