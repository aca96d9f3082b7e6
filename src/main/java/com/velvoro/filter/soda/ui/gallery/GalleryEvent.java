/*
 * Mutable event object that carries a gallery action type. For picture selection it also carries
 * the thumbnail position, the image path, the ImageInfo and the view used for the shared-element
 * transition. The type is fixed at construction, and the poster sets the other fields afterwards.
 */
package com.velvoro.filter.soda.ui.gallery;

import android.graphics.Point;
import android.view.View;

import com.velvoro.filter.camera_common.media.album.ImageInfo;

public class GalleryEvent {

    /**
     * PICTURE_SELECT is the only type for which GalleryActivity reads the payload fields.
     */
    public enum EventType {
        TOP_CLICK,
        CLOSE,
        FOLDER_SELECT,
        PICTURE_SELECT,
        SCROLL,
        INVISIBLE,
    }
    
    private int position;
    private String imagePath;
    private ImageInfo imageInfo;
    /**
     * The start and end points have setters but no getters, so GalleryActivity cannot read them.
     */
    private Point startPoint;
    private Point endPoint;
    private EventType type;
    private View sharedView;

    public EventType getType() {
        return type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public void setSharedView(View sharedView) {
        this.sharedView = sharedView;
    }

  public View getSharedView() {
    return sharedView;
  }

  public GalleryEvent(EventType type) {

        this.type = type;
    }
}
