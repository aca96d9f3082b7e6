package com.velvoro.filter.camera_common.media.album;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.velvoro.filter.camera_common.AppState;
import com.velvoro.filter.camera_common.listener.FlagListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The device's pictures and folders as the media store lists them, newest first. Listeners hear
 * onFlagChanged(false) whenever the album changes.
 */
public class AlbumManager {

    public static final String TOTAL_BUCKET_ID = "self.bucket.total";
    public static final String TOTAL_PATH = "self.path.total";

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private static AlbumManager instance;

    private final List<FlagListener> listeners = new ArrayList<>();
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            notifyChanged();
        }
    };

    public static synchronized AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
            resolver().registerContentObserver(IMAGES, true, instance.observer);
        }
        return instance;
    }

    private static ContentResolver resolver() {
        return AppState.getContext().getApplicationContext().getContentResolver();
    }

    public void addListener(FlagListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FlagListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        for (FlagListener listener : new ArrayList<>(listeners)) {
            listener.onFlagChanged(false);
        }
    }

    /**
     * The folder of every picture first, then one folder per bucket, the newest first.
     */
    public List<AlbumFolder> getFolders() {
        List<ImageInfo> all = new ArrayList<>();
        Map<String, List<ImageInfo>> buckets = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        try (Cursor cursor = query(null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ImageInfo info = toImageInfo(cursor);
                all.add(info);
                String bucketId = cursor.getString(4);
                if (!buckets.containsKey(bucketId)) {
                    buckets.put(bucketId, new ArrayList<>());
                    names.put(bucketId, cursor.getString(5));
                }
                buckets.get(bucketId).add(info);
            }
        }
        List<AlbumFolder> folders = new ArrayList<>();
        folders.add(new AlbumFolder(TOTAL_BUCKET_ID, TOTAL_PATH, null, ContentInfo.Category.TOTAL, all));
        for (Map.Entry<String, List<ImageInfo>> bucket : buckets.entrySet()) {
            String directory = new File(bucket.getValue().get(0).getPath()).getParent();
            folders.add(new AlbumFolder(bucket.getKey(), directory, names.get(bucket.getKey()),
                    ContentInfo.Category.FOLDER, bucket.getValue()));
        }
        return folders;
    }

    public boolean hasFolder(String bucketId) {
        return getFolder(bucketId) != null;
    }

    /**
     * The folder of that bucket, TOTAL_BUCKET_ID for every picture; null when there is none.
     */
    public AlbumFolder getFolder(String bucketId) {
        for (AlbumFolder folder : getFolders()) {
            if (folder.getBucketId().equals(bucketId)) {
                return folder;
            }
        }
        return null;
    }

    public Observable<ImageInfo> observePictures(List<ImageInfo> pictures) {
        return Observable.fromIterable(pictures);
    }

    public List<ImageInfo> getContentsAsList(String bucketId) {
        AlbumFolder folder = getFolder(bucketId);
        return folder == null ? new ArrayList<>() : folder.getPictures();
    }

    /**
     * The picture at that path as the media store lists it, else as its file tells when it is a
     * readable picture that the store does not list (a shared copy), else null.
     */
    public ImageInfo getImageInfo(String path) {
        try (Cursor cursor = query(MediaStore.Images.Media.DATA + "=?", new String[] {path})) {
            if (cursor != null && cursor.moveToFirst()) {
                return toImageInfo(cursor);
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds.outWidth > 0
                ? new ImageInfo(path, path, new File(path).lastModified() / 1000, 0, ContentInfo.ContentTag.NORMAL) : null;
    }

    /**
     * Adds a saved JPEG to the media store; false when it was not taken. Listeners hear of it on
     * the main thread, through the store's change notice.
     */
    public boolean insertImage(String path) {
        File file = new File(path);
        long seconds = file.lastModified() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, seconds);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, seconds);
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        return resolver().insert(IMAGES, values) != null;
    }

    private Cursor query(String selection, String[] args) {
        return resolver().query(IMAGES, PROJECTION, selection, args,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    /**
     * Pictures whose file is gone are listed as ERROR.
     */
    private ImageInfo toImageInfo(Cursor cursor) {
        String path = cursor.getString(1);
        ContentInfo.ContentTag tag = path != null && new File(path).exists()
                ? ContentInfo.ContentTag.NORMAL : ContentInfo.ContentTag.ERROR;
        return new ImageInfo(cursor.getString(0), path, cursor.getLong(2), cursor.getInt(3), tag);
    }
}
