package com.velvoro.filter.camera_common.media.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the device's album, as MediaStore lists it. It travels from the gallery to the
 * photo screens inside intents and fragment arguments.
 */
public class ImageInfo implements Parcelable {

    private final String id;
    private final String path;
    private final long dateModified;
    private final int orientation;
    private final ContentInfo.ContentTag tag;

    public ImageInfo(String id, String path, long dateModified, int orientation, ContentInfo.ContentTag tag) {
        this.id = id;
        this.path = path;
        this.dateModified = dateModified;
        this.orientation = orientation;
        this.tag = tag;
    }

    /**
     * A content of the given tag that stands for no picture.
     */
    public static ImageInfo template(ContentInfo.ContentTag tag) {
        return new ImageInfo("", "", 0, 0, tag);
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDateModified() {
        return dateModified;
    }

    public int getOrientation() {
        return orientation;
    }

    public ContentInfo.ContentTag getTag() {
        return tag;
    }

    public boolean isAvailable() {
        return tag == ContentInfo.ContentTag.NORMAL;
    }

    /**
     * The shared-element name of the picture's views: its id.
     */
    public String getTransitionName() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageInfo && id.equals(((ImageInfo) o).id) && path.equals(((ImageInfo) o).path);
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeLong(dateModified);
        dest.writeInt(orientation);
        dest.writeString(tag.name());
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in.readString(), in.readString(), in.readLong(), in.readInt(),
                    ContentInfo.ContentTag.valueOf(in.readString()));
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
