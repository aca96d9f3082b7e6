/*
 * Runs the picture-folder migration until it succeeds once, keeping that success in the
 * "AppUpdater" shared preferences under "AppFolder". checkForUpdate reloads the flag and starts
 * AppFolderMigrator only while the flag is false. onSuccess sets and stores the flag, while
 * onError only logs, so a failed run is retried on the next check.
 */
package com.velvoro.filter.soda.update;

import android.content.SharedPreferences;

import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.camera_common.util.PrefsUtil;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.model.UserAgreements;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@Builder
public final class AppUpdateManager implements AppFolderMigrator.MigrationCallback {

    private static final String TAG = "AppUpdateManager";

    /**
     * Built during class initialization from App's context, so this class must not load before
     * that context exists.
     */
    private static final SharedPreferences prefs = PrefsUtil.getPreferences(App.getAppContext(), "AppUpdater");
    private boolean changedAppFolder;

    public void loadFromPrefs() {
        this.changedAppFolder = prefs.getBoolean("AppFolder", false);
    }

    public void checkForUpdate() {
        // Check app folder and start migration
        loadFromPrefs();
        startMigration();
    }

    private void startMigration() {
        if (changedAppFolder) return;
        AppFolderMigrator.create(this).start();
    }


    /**
     * Called on the migrator thread, not on the thread that called checkForUpdate.
     */
    @Override
    public void onSuccess() {
        changedAppFolder = true;
        PrefsUtil.putValue(prefs, "AppFolder", changedAppFolder, Boolean.class);
        Logger.info(TAG, "onFinished: changed folder name PICNIC");
    }

    @Override
    public void onError(Exception e) {
        if (e instanceof UserAgreements.Migration.FirstRunException) {
            Logger.info(TAG, "onError: Picnic first execute");
        } else if (e instanceof SecurityException) {
            Logger.info(TAG, "onError: Denied Storage Permission");
        } else {
            Logger.info(TAG, "onError: unknown error");
        }
        e.printStackTrace();
    }
}
