package com.velvoro.filter.camera_common.media.album;

import java.util.List;

/**
 * One folder of the album with its pictures, newest first.
 */
public class AlbumFolder {

    private final String bucketId;
    private final String path;
    private final String name;
    private final ContentInfo.Category category;
    private final List<ImageInfo> pictures;

    public AlbumFolder(String bucketId, String path, String name, ContentInfo.Category category,
                       List<ImageInfo> pictures) {
        this.bucketId = bucketId;
        this.path = path;
        this.name = name;
        this.category = category;
        this.pictures = pictures;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public ContentInfo.Category getCategory() {
        return category;
    }

    public List<ImageInfo> getPictures() {
        return pictures;
    }

    public int getCount() {
        return pictures.size();
    }

    /**
     * The newest picture's path, or null for an empty folder.
     */
    public String getCoverPath() {
        return pictures.isEmpty() ? null : pictures.get(0).getPath();
    }

    /**
     * The same bucket with the same pictures; a folder whose pictures changed differs.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumFolder && bucketId.equals(((AlbumFolder) o).bucketId)
                && pictures.equals(((AlbumFolder) o).pictures);
    }

    @Override
    public int hashCode() {
        return bucketId.hashCode();
    }
}
