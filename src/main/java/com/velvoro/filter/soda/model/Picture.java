/*
 * A deprecated, immutable record of an image, built through a Lombok builder whose setters use the
 * "set" prefix. It sends its five fields through a Parcel in a fixed order, and the CREATOR reads
 * them back in that same order.
 */
package com.velvoro.filter.soda.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Two pictures that differ only in modifiedDate or orientation count as equal.
 */
@EqualsAndHashCode(of = {"imagePath", "parentPath", "support"})
@Builder(setterPrefix = "set")
@SuppressWarnings({"FieldCanBeLocal", "unused", "Lombok"})
@Deprecated
public class Picture implements Parcelable {
    /** LOG */
    private static final String TAG = "Picture";

    // The support flag goes into the parcel as one byte: true is written as 0 and false as this
    // value; the reader treats any byte other than -1 as supported.
    private static final byte NOT_SUPPORT = -1;

    /** Image path */
    @Getter
    private final String imagePath;
    @Getter
    private final String parentPath;

    @Getter
    private final boolean support;
    private final long modifiedDate;
    private final int orientation;

    Picture(String imagePath, String parentPath, boolean support, long modifiedDate, int orientation) {
        this.imagePath = imagePath;
        this.parentPath = parentPath;
        this.support = support;
        this.modifiedDate = modifiedDate;
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(parentPath);
        dest.writeByte(support ? (byte) 0 : NOT_SUPPORT);
        dest.writeLong(this.modifiedDate);
        dest.writeInt(this.orientation);
    }

    @Override
    public String toString() {
        return TAG + "{" +
                "imagePath=" + imagePath +
                ", parentPath=" + parentPath +
                ", support=" + support +
                ", modifiedDate=" + modifiedDate +
                ", orientation=" + orientation + "}";
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel source) {
            // The read order must match the write order in writeToParcel: two strings, the flag
            // byte, a long, then an int.
            return Picture.builder()
                    .setImagePath(source.readString())
                    .setParentPath(source.readString())
                    .setSupport(source.readByte() != NOT_SUPPORT)
                    .setModifiedDate(source.readLong())
                    .setOrientation(source.readInt()).build();
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
