/*
 * A deprecated model of an image folder: its name, path, first image, picture count, Picture list
 * and a FolderType tag, plus some bookkeeping fields. Folders sort by name and count as equal when
 * both name and path match. Only the first image path, name, path, count and picture list go into
 * a Parcel. The rest, such as bucketId, tag and the flags, come back from createFromParcel at the
 * builder's defaults: null, or false.
 */
package com.velvoro.filter.soda.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import lombok.Builder;

@Builder(setterPrefix = "set")
@SuppressWarnings({"FieldCanBeLocal", "unused", "Lombok"})
@Deprecated
public class PictureFolder implements Parcelable, Comparable {
    public enum FolderType{
        NORMAL, TOTAL, PICNIC, EMPTY;
    }

    private String bucketId;
    private String firstImagePath;
    private String folderName;
    private String folderPath;
    private int pictureNumber;
    private List<Picture> pictureList;
    private FolderType tag;
    @Deprecated
    private boolean dirty;
    private boolean pictureListInitialized;
    private Stack<Picture> buffer;

    PictureFolder(String bucketId, String firstImagePath, String folderName, String folderPath, int pictureNumber, List<Picture> pictureList, FolderType tag, boolean dirty, boolean pictureListInitialized, Stack<Picture> buffer) {
        this.bucketId = bucketId;
        this.firstImagePath = firstImagePath;
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.pictureNumber = pictureNumber;
        this.pictureList = pictureList;
        this.tag = tag;
        this.dirty = dirty;
        this.pictureListInitialized = pictureListInitialized;
        this.buffer = buffer;
    }

    // Comparable is used in raw form, so an argument that is not a PictureFolder throws
    // ClassCastException.
    @Override
    public int compareTo(Object gallery) {
        return compareFolderName((PictureFolder) gallery);
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public FolderType getTag() {
        return tag;
    }

    // Uses String.compareTo, which is case-sensitive: "Zoo" sorts before "apple" because uppercase
    // letters have lower code units. A null folderName on either side throws NullPointerException.
    public int compareFolderName(PictureFolder gallery) {
        return folderName.compareTo(gallery.getFolderName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares getClass, an instance of a subclass never equals a plain
        // PictureFolder.
        if (o == null || getClass() != o.getClass()) return false;

        PictureFolder folder = (PictureFolder) o;

        // The comparison is null-safe: two folders whose names are both null count as equal here.
        if (folderName != null ? !folderName.equals(folder.folderName) : folder.folderName != null)
            return false;
        return folderPath != null ? folderPath.equals(folder.folderPath) : folder.folderPath == null;

    }

    // Hashes the same two fields that equals compares.
    @Override
    public int hashCode() {
        int result = folderName != null ? folderName.hashCode() : 0;
        return 31 * result + (folderPath != null ? folderPath.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PictureFolder{" +
                "firstImagePath='" + firstImagePath + '\'' +
                ", folderName='" + folderName + '\'' +
                ", folderBucketId='" + folderPath + '\'' +
                ", pictureNumber=" + pictureNumber +
                ", pictureList=" + pictureList +
                ", tag=" + tag +
                ", dirty=" + dirty +
                '}';
    }

    // *** Parcelable start

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstImagePath);
        dest.writeString(folderName);
        dest.writeString(folderPath);
        dest.writeInt(pictureNumber);
        // Each Picture is written through its own writeToParcel; the order of fields here must
        // match the reads in createFromParcel.
        dest.writeTypedList(pictureList);
    }

    public static final Creator<PictureFolder> CREATOR = new Creator<PictureFolder>() {
        @Override
        public PictureFolder createFromParcel(Parcel source) {
            String firstImagePath = source.readString();
            String folderName = source.readString();
            String folderPath = source.readString();
            int pictureNumber = source.readInt();
            List<Picture> pictureList = new ArrayList<>();
            // readTypedList fills the list passed in, building each element with Picture.CREATOR.
            source.readTypedList(pictureList, Picture.CREATOR);
            return PictureFolder
                    .builder()
                    .setFirstImagePath(firstImagePath)
                    .setFolderName(folderName)
                    .setFolderPath(folderPath)
                    .setPictureNumber(pictureNumber)
                    .setPictureList(pictureList)
                    .build();
        }

        @Override
        public PictureFolder[] newArray(int size) {
            return new PictureFolder[size];
        }
    };
    // *** Parcelable end
}
