/*
 * Drives the setting screen and the help, info, licence, thanks and notice screens under
 * Robolectric, and checks what their taps store and start. Each test builds activities through
 * Robolectric controllers and taps views with tap(), which idles the main looper after each click.
 * Results are read from shadows: the resource id of the drawable a switch shows, the next started
 * intent, and the latest dialog. Some tests clear App's static cameraSettings or userAgreements by
 * reflection, so that the next read comes from stored preferences. The notice test runs a
 * NoticeServer on port 8089, stops it in finally, and uses AppTestCase's waitFor to give answers
 * from outside the main thread time to arrive.
 */
package com.velvoro.filter.soda.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.model.UserAgreements;
import com.velvoro.filter.soda.navigation.Destination;
import com.velvoro.filter.soda.ui.front.FrontActivity;
import com.velvoro.filter.soda.ui.help.HelpActivity;
import com.velvoro.filter.soda.ui.info.InfoActivity;
import com.velvoro.filter.soda.ui.licence.LicenceActivity;
import com.velvoro.filter.soda.ui.notice.NoticeActivity;
import com.velvoro.filter.soda.ui.thanks.ThanksActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import noticeserver.NoticeServer;

public class SettingScreensTest extends AppTestCase {

    /**
     * setup() runs create, start, post-create, resume and visible, so the views and their click
     * listeners are ready for taps as soon as this returns.
     */
    private static SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * A tap, then the main thread's turn, so the next tap is not taken for a double tap.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shownDrawable(Activity activity, int id) {
        // The drawable's shadow gives the resource id the drawable was made from. Switch states
        // are therefore compared as ids such as btn_switch_on, not as images.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesFlipAndSurviveARestart() {
        // The controller is kept so that this first screen can be paused, stopped and destroyed
        // before a second one is built.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // A switch starts off, and one tap turns it on.
        assertEquals(R.drawable.btn_switch_off, shownDrawable(controller.get(), R.id.setting_center_water_mark_btn));
        tap(controller.get(), R.id.setting_center_water_mark_btn);
        // The silent take picture switch is flipped as well, so that the restart check covers two
        // stored flags, not one.
        tap(controller.get(), R.id.setting_center_silent_take_picture_btn);
        assertEquals(R.drawable.btn_switch_on, shownDrawable(controller.get(), R.id.setting_center_water_mark_btn));
        // Running the full teardown gives the screen every lifecycle call in which it may save
        // before anything is read back.
        controller.pause().stop().destroy();
        // Read again from what the screen stored.
        ReflectionHelpers.setStaticField(App.class, "cameraSettings", null);

        SettingActivity again = openSettings();
        // The cache was nulled above, so true here and the on drawables below show that both flags
        // came back from storage and not from the old in-memory object.
        assertTrue(App.getCameraSettings().isWaterMark());
        assertEquals(R.drawable.btn_switch_on, shownDrawable(again, R.id.setting_center_water_mark_btn));
        assertEquals(R.drawable.btn_switch_on, shownDrawable(again, R.id.setting_center_silent_take_picture_btn));
        // After the restart the switch still toggles, here from on back to off.
        tap(again, R.id.setting_center_silent_take_picture_btn);
        assertEquals(R.drawable.btn_switch_off, shownDrawable(again, R.id.setting_center_silent_take_picture_btn));
    }

    @Test
    public void positionSaveAsksForLocationThenStores() {
        SettingActivity activity = openSettings();
        // No location permission has been granted yet, so the tap shows a rationale dialog instead
        // of turning the switch on.
        tap(activity, R.id.setting_center_position_save_btn);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the end of the message is compared, so any text ahead of the gps rationale string
        // does not fail the check.
        assertTrue(((TextView) rationale.findViewById(android.R.id.message)).getText().toString()
                .endsWith(activity.getString(R.string.permission_rational_gps)));
        // Declining with the negative button must leave position save off.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(false, App.getCameraSettings().isPositionSave());

        // Both location permissions are granted and the GPS provider is enabled. With that in
        // place, the second tap stores position save as true and shows the on drawable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(activity, R.id.setting_center_position_save_btn);
        assertTrue(App.getCameraSettings().isPositionSave());
        assertEquals(R.drawable.btn_switch_on, shownDrawable(activity, R.id.setting_center_position_save_btn));
    }

    @Test
    public void locationGrantedInTheAppSettingsTurnsPositionSaveOnEvenBeforeTheScreenResumes() {
        // Permission and GPS are set before the activity is made, so the screen finds them in
        // place when the result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A screen made again on return from the app settings hears the result before onResume.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).create().start().get();
        // The result carries the app-settings fallback request code with RESULT_CANCELED and null
        // data. Position save can therefore come on only from the permission check, not from
        // anything in the result.
        activity.getSupportFragmentManager().findFragmentById(R.id.setting_container_center).onActivityResult(
                Destination.AppSettingsFallbackDestination.INSTANCE.getRequestCode(), Activity.RESULT_CANCELED, null);
        assertTrue(App.getCameraSettings().isPositionSave());
    }

    private static Intent next(Activity activity) {
        // The shadow removes and returns the oldest started intent, or null if none is left.
        // Calling this once after each tap pairs every tap with its own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensAndClearTheirMarks() {
        SettingActivity activity = openSettings();
        View reviewMark = activity.findViewById(R.id.setting_center_review_new_mark);
        // The review mark is visible at first. The tap makes it INVISIBLE, not GONE, and starts a
        // link that ends in the app's own package id.
        assertEquals(View.VISIBLE, reviewMark.getVisibility());
        tap(activity, R.id.setting_center_review);
        assertEquals(View.INVISIBLE, reviewMark.getVisibility());
        assertTrue(next(activity).getDataString().endsWith("details?id=com.velvoro.filter.soda"));

        tap(activity, R.id.setting_center_notice);
        assertEquals(NoticeActivity.class.getName(), next(activity).getComponent().getClassName());
        tap(activity, R.id.setting_center_help);
        assertEquals(HelpActivity.class.getName(), next(activity).getComponent().getClassName());
        // Opening help also clears help's new mark.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.setting_center_help_new_mark).getVisibility());
        tap(activity, R.id.setting_center_special_thanks_to);
        assertEquals(ThanksActivity.class.getName(), next(activity).getComponent().getClassName());
        tap(activity, R.id.setting_center_program_info);
        assertEquals(InfoActivity.class.getName(), next(activity).getComponent().getClassName());
        tap(activity, R.id.setting_center_terms_of_service);
        assertEquals(Uri.parse(activity.getString(R.string.address_terms_of_service)), next(activity).getData());
        tap(activity, R.id.setting_center_picnic_news_btn);
        // The notification settings action is compared as a literal string.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", next(activity).getAction());

        tap(activity, R.id.setting_bottom_contract);
        // The contact row starts an ACTION_SENDTO intent with a bare mailto: address. The
        // recipient comes from R.string.help_contract, and the body holds the version name that
        // App.getVersionName(false) reports.
        Intent mail = next(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(activity.getString(R.string.help_contract), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(App.getVersionName(false)));
    }

    /**
     * The notice server's stand-in, on its own data file, with one notice.
     */
    private static NoticeServer startNoticeServer() throws Exception {
        // The temp file holds one tab-separated line of time, language, title and text, which is
        // the layout NoticeServer reads. Its language, en, matches the language=en the notice page
        // URL is expected to carry below.
        Path data = Files.createTempFile("notices", ".tsv");
        Files.write(data, Collections.singletonList("2026-12-01T09:00:00Z\ten\tNew filter\tCloud is here."),
                StandardCharsets.UTF_8);
        // Port 8089 matches the localhost:8089 address that the notice page is asserted to load.
        NoticeServer server = new NoticeServer(data, 8089);
        server.start();
        return server;
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // Only isForMainFrame varies between calls. The assertions below show that the page's
        // client treats a failed main frame differently from a failed image.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://localhost:8089/notice.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError connectError() {
        // A connect failure, the same error for both the image request and the main-frame request.
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        };
    }

    /**
     * The user has accepted the terms, the privacy policy and the age question.
     */
    private static void acceptAgreements() {
        // commit() writes synchronously, so the values are in the preferences before the cached
        // userAgreements is cleared and read again.
        UserAgreements.Companion.getPreferences().edit()
                .putBoolean("tos", true).putBoolean("auth", true).putBoolean("gps", true).commit();
        // With the static field null, App has to rebuild the agreements from the values just
        // written.
        ReflectionHelpers.setStaticField(App.class, "userAgreements", null);
    }

    @Test
    public void newerNoticesMarkTheFrontAndSettingsScreens() throws Exception {
        // Every data source gets media info with a 2000 ms duration and no preparation delay.
        // ShadowMediaPlayer needs such info for any source that is set during the test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        acceptAgreements();
        // The server is started before any screen is built, so the screens' new-notice queries can
        // reach it.
        NoticeServer server = startNoticeServer();
        try {
            FrontActivity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
            waitFor(() -> shownDrawable(front, R.id.setting) == R.drawable.btn_setting_new);
            // The assert repeats the wait's condition, so a wait that ends without it still fails,
            // with both values shown.
            assertEquals(R.drawable.btn_setting_new, shownDrawable(front, R.id.setting));
            SettingActivity settings = openSettings();
            View noticeMark = settings.findViewById(R.id.setting_center_notice_new_mark);
            waitFor(() -> noticeMark.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, noticeMark.getVisibility());

            // The notice screen shows the server's page; the notices are then read.
            tap(settings, R.id.setting_center_notice);
            // The tap only records the intent, and Robolectric does not launch it, so the notice
            // activity is built here by hand.
            NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
            WebView page = notice.findViewById(R.id.notice_center_view);
            // The page URL carries device and language but no time, and it goes to the server's
            // /notice context.
            assertEquals("http://localhost:8089/notice?device=android&language=en", shadowOf(page).getLastLoadedUrl());
            // The page must not load http content into an https page.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
            // An image of the page that fails leaves the page shown; the page's own failure hides it.
            shadowOf(page).getWebViewClient().onReceivedError(page, request(false), connectError());
            assertEquals(1f, page.getAlpha(), 0f);
            shadowOf(page).getWebViewClient().onReceivedError(page, request(true), connectError());
            assertEquals(0f, page.getAlpha(), 0f);

            // Fresh front and settings screens ask the server again, now after the notice page has
            // been shown.
            FrontActivity frontAgain = Robolectric.buildActivity(FrontActivity.class).setup().get();
            SettingActivity settingsAgain = openSettings();
            // Time for both answers to arrive.
            waitFor(() -> false);
            // The front screen's button is back to plain btn_setting, and the settings notice mark
            // is hidden.
            assertEquals(R.drawable.btn_setting, shownDrawable(frontAgain, R.id.setting));
            assertEquals(View.INVISIBLE, settingsAgain.findViewById(R.id.setting_center_notice_new_mark).getVisibility());
        } finally {
            // Stopping in finally frees port 8089 even when an assertion above fails, so a later
            // server can bind it.
            server.stop();
        }
    }

    @Test
    public void helpInfoLicenceAndThanksShowTheirContentAndGoBack() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help text must be the translate content string, and the help button must open
        // help_link_url.
        assertEquals(help.getString(R.string.help_translate_content),
                ((TextView) help.findViewById(R.id.help_desc)).getText().toString());
        tap(help, R.id.help_button);
        assertEquals(Uri.parse(help.getString(R.string.help_link_url)), next(help).getData());
        // Each screen's back control finishes its activity, and isFinishing() checks that.
        tap(help, R.id.help_move_back);
        assertTrue(help.isFinishing());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The version label is the version name with the prefix "v.".
        assertEquals("v." + App.getVersionName(false), ((TextView) info.findViewById(R.id.program_info_version)).getText().toString());
        tap(info, R.id.program_info_open_source_licence);
        assertEquals(LicenceActivity.class.getName(), next(info).getComponent().getClassName());
        tap(info, R.id.program_info_move_back);
        assertTrue(info.isFinishing());

        LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        // The licence text must name the GPUImage library.
        assertTrue(((TextView) licence.findViewById(R.id.licence_desc)).getText().toString().contains("GPUImage"));
        tap(licence, R.id.licence_move_back);
        assertTrue(licence.isFinishing());

        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        // The thanks screen's translator text must begin with the expected first name, followed by
        // a line break.
        assertTrue(((TextView) thanks.findViewById(R.id.translator)).getText().toString().startsWith("Tom\n"));
        tap(thanks, R.id.back);
        assertTrue(thanks.isFinishing());
    }
}
