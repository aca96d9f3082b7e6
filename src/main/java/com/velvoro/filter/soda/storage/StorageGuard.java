/*
 * A process-wide singleton. register stores the application context and an owner class, and
 * isAccessible later uses both, so register must run first. isAccessible checks the read-storage
 * permission before touching the path, then answers true only for an existing directory that can
 * be read; a readable plain file gives false.
 */
package com.velvoro.filter.soda.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Checks external storage paths for the component registered to use them.
 */
public class StorageGuard {

    private static final StorageGuard INSTANCE = new StorageGuard();

    private Context context;
    private Class<?> owner;

    public static StorageGuard getInstance() {
        return INSTANCE;
    }

    public void register(Context context, Class<?> owner) {
        // Keeps the application context rather than the one passed, so the static instance does
        // not hold an Activity.
        this.context = context.getApplicationContext();
        this.owner = owner;
    }

    /**
     * True for a readable directory; throws SecurityException while storage may not be read.
     */
    public boolean isAccessible(String path) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(owner.getSimpleName() + " may not read " + path);
        }
        File file = new File(path);
        return file.isDirectory() && file.canRead();
    }
}
