/*
 * Checks three things: stored camera settings, user agreements and new-filter marks outlive a
 * simulated process restart; rotation listeners follow the system auto-rotate setting; and the
 * version name can be cut. restart runs the base class's end and start within one test. Only the
 * statics are dropped, while the App and its stored preferences stay.
 */
package com.velvoro.filter.soda.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.preference.NewMarkPreference;
import com.velvoro.filter.soda.ui.common.RotationObserver;

import org.junit.Test;

import java.util.Collections;

public class SettingsStoresTest extends AppTestCase {

    /**
     * The process ends and App starts again on the same preferences.
     */
    private void restart() {
        // endProcess must come first, so that startProcess builds a new mark store on the same App
        // context, which reads back what the old one stored.
        endProcess();
        startProcess();
    }

    @Test
    public void settingsAndMarksSurviveSaveAndRestart() {
        CameraSettings settings = App.getCameraSettings();
        settings.setPositionSave(true);
        settings.setWaterMark(true);
        settings.setLastNoticeTime(1234L);
        // save stores the values set above; the CameraSettings built after restart must read them
        // back.
        settings.save();
        App.getUserAgreements().setChecked(NewMarkPreference.Feature.HelpTranslations, true);
        App.getUserAgreements().setBoolean(AppPreferences.Key.PhotoCoachMark, true);

        restart();

        assertTrue(App.getCameraSettings().isPositionSave());
        assertTrue(App.getCameraSettings().isWaterMark());
        // Silent mode and review were never set and must come back false, so a restart turns on
        // nothing that was left alone.
        assertFalse(App.getCameraSettings().isSilentMode());
        assertEquals(1234L, App.getCameraSettings().getLastNoticeTime());
        assertTrue(App.getUserAgreements().isHelpTranslationsChecked());
        assertFalse(App.getUserAgreements().isReviewChecked());
        assertTrue(App.getUserAgreements().isPhotoCoachMarkShown());
        assertFalse(App.getUserAgreements().isAccepted());
    }

    @Test
    public void openedFilterLosesItsNewMarkForGood() {
        com.velvoro.filter.soda.model.FilterManager marks = com.velvoro.filter.soda.model.FilterManager.getInstance();
        FilterItem cloud = FilterManager.getHomeInstance().getFilterMap().get("Cloud").second;
        FilterItem blossom = FilterManager.getHomeInstance().getFilterMap().get("Blossom").second;

        // Cloud is listed but not among the defaults; Blossom is a default.
        assertEquals(Collections.singletonList("Cloud"), marks.getUncheckedFilterNames());
        assertTrue(marks.isFilterUnchecked(cloud));
        assertFalse(marks.isFilterUnchecked(blossom));

        // Marking Cloud checked is the only change; after restart no filter is unchecked, so the
        // mark was stored and not only held in memory.
        marks.markFilterChecked(cloud);
        restart();

        assertFalse(com.velvoro.filter.soda.model.FilterManager.getInstance().hasUncheckedFilters());
    }

    @Test
    public void rotationListenersHearWhetherTheDeviceRotatesByItself() {
        boolean[] autoRotate = {true};
        // The starting true is overwritten at once, so the listener is called on adding with the
        // current setting, which starts off.
        RotationObserver.getInstance().addListener((orientation, degrees, on) -> autoRotate[0] = on, 1);
        assertFalse(autoRotate[0]);

        Settings.System.putInt(App.getAppContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // Idling delivers the settings change to the observer on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(autoRotate[0]);
    }

    @Test
    public void versionNameIsCutToItsMinorOrPatch() {
        // true keeps the patch part; false cuts to major and minor.
        assertEquals("2.1.0", App.getVersionName(true));
        assertEquals("2.1", App.getVersionName(false));
    }
}
