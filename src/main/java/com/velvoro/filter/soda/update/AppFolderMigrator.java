/*
 * Moves the app's pictures from the old "Picnic" directory under the public Pictures directory to
 * the current app folder on a background thread, then rewrites matching MediaStore image rows so
 * their stored paths follow the files. The result is reported once through MigrationCallback, on
 * the migrator thread: success after the rename and row updates, or an error sorted by the
 * exception. AppUpdateManager implements the callback, starts the thread and stores success so the
 * move is retried until it first succeeds.
 */
package com.velvoro.filter.soda.update;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.storage.StorageGuard;
import com.velvoro.filter.soda.model.UserAgreements;
import com.velvoro.filter.soda.navigation.PermissionGroup;

import java.io.File;
import java.io.IOException;

public final class AppFolderMigrator extends Thread {

    private static final String TAG = "AppFolderMigrator";
    private MigrationCallback callback;

    /**
     * Sets the callback before the thread starts; run reports only through it, so it must be
     * non-null.
     */
    public static AppFolderMigrator create(MigrationCallback callback) {
        AppFolderMigrator appFolderMigrator = new AppFolderMigrator();
        appFolderMigrator.callback = callback;
        return appFolderMigrator;
    }

    @Override
    public void run() {
        File externalPicturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File oldAppFolder = new File(externalPicturesDir, "Picnic");
        File newAppFolder = new File(externalPicturesDir, App.getAppFolder());

        try {
            StorageGuard.getInstance().register(App.getAppContext(), getClass());
            // If the guard reports the old folder as inaccessible, nothing is moved, yet success
            // is still reported.
            if (StorageGuard.getInstance().isAccessible(oldAppFolder.getPath())) {
                // A folder that cannot be renamed, e.g. onto a non-empty app folder, keeps its
                // pictures and rows as they are; the error leaves the flag unset for a next try.
                if (!oldAppFolder.renameTo(newAppFolder)) {
                    callback.onError(new IOException("cannot rename " + oldAppFolder + " to " + newAppFolder));
                    return;
                }
                File[] files = newAppFolder.listFiles();
                for (File file : files) {
                    // Rebuilds each file's former path, e.g. Pictures/Picnic/a.jpg for
                    // Pictures/<app folder>/a.jpg, so it matches the DATA column of its MediaStore
                    // row.
                    File oldFile = new File(oldAppFolder, file.getName());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getPath());

                    App.getAppContext().getContentResolver().update(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values,
                            MediaStore.Images.Media.DATA + "=?",
                            new String[]{oldFile.getPath()});
                }
            }
            callback.onSuccess();
        } catch (NullPointerException e) {
            if (!App.getUserAgreements().isAccepted()) {
                callback.onError(new UserAgreements.Migration.FirstRunException());
            } else if (PermissionGroup.STORAGE.lacksPermissions(App.getAppContext())) {
                callback.onError(new SecurityException());
            } else {
                callback.onError(e);
            }
        } catch (SecurityException e) {
            callback.onError(new SecurityException());
        }
    }

    public interface MigrationCallback {
        void onSuccess();

        void onError(Exception e);
    }
}
