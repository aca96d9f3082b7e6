/*
 * Stands in for the device's image media store. It is installed under the media store authority,
 * keeps inserted rows in memory and serves them to the app's queries. Rows come from addPicture,
 * which writes a real JPEG and lists it, or from the app's own inserts. count and paths let tests
 * read back what was stored.
 */
package com.velvoro.filter.soda;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for tests: the pictures it lists, newest first, and those the app adds.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Rows are kept in insertion order; nothing removes one, so count covers every insert.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * A small JPEG file in the folder, listed in the store.
     */
    public File addPicture(File folder, String name, long modified) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        // The bucket id is the folder path's hash code as a string, so pictures in one folder
        // share a bucket, which folder.getName() names.
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.getPath().hashCode()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    public int count() {
        return rows.size();
    }

    public List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (ContentValues row : rows) {
            paths.add(row.getAsString(MediaStore.Images.Media.DATA));
        }
        return paths;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Sorting a copy keeps rows, and so paths(), in insertion order while results come newest
        // first: modified times 5, 9, 7 come back as 9, 7, 5.
        List<ContentValues> listed = new ArrayList<>(rows);
        listed.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_MODIFIED),
                a.getAsLong(MediaStore.Images.Media.DATE_MODIFIED)));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : listed) {
            // Any selection counts as a match on the file path against args[0]; its text is never
            // read.
            if (selection != null && !row.getAsString(MediaStore.Images.Media.DATA).equals(args[0])) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column that the row lacks comes back as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The id is the row's 1-based position, so the third insert gets id 3, the same id
        // appended to the returned uri.
        row.put(MediaStore.Images.Media._ID, String.valueOf(rows.size() + 1));
        if (!row.containsKey(MediaStore.Images.Media.ORIENTATION)) {
            row.put(MediaStore.Images.Media.ORIENTATION, 0);
        }
        rows.add(row);
        // Observers of the uri hear of each insert.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int updated = 0;
        for (ContentValues row : rows) {
            // Rows are matched by path against args[0] and the new values are merged in; the
            // selection text is ignored.
            if (row.getAsString(MediaStore.Images.Media.DATA).equals(args[0])) {
                row.putAll(values);
                updated++;
            }
        }
        return updated;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
