/*
 * Drives the thumbnail grid. It reacts to ThumbnailEvent messages and loads the chosen album
 * folder's pictures into the adapter one at a time, working in the background. It turns taps, top
 * clicks and scrolls into GalleryEvent messages posted through StateHolder. Each picture of a load
 * is written to the next index with updatePicture on the main thread. On completion the load
 * reports the count to the view and truncates leftovers from the previous load. setAdapter must
 * run before any folder event arrives, because loading writes to the adapter.
 */
package com.velvoro.filter.soda.ui.gallery.thumbnail;

import android.graphics.Point;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.velvoro.filter.camera_common.media.album.AlbumFolder;
import com.velvoro.filter.camera_common.media.album.AlbumManager;
import com.velvoro.filter.camera_common.media.album.ImageInfo;
import com.velvoro.filter.camera_common.data.rx.RxUtils;
import com.velvoro.filter.camera_common.util.FileHelper;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.ui.base.BasePresenter;
import com.velvoro.filter.soda.ui.gallery.GalleryEvent;
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks;
import com.velvoro.filter.soda.util.StateHolder;

public class ThumbnailPresenter extends BasePresenter<ThumbnailView> implements PhotoEditCallbacks.SizeListener {
    private static final String TAG = "ThumbnailPresenter";

    private AlbumFolder folder;

    private ThumbnailAdapterInterface adapter;
    private io.reactivex.disposables.Disposable subscription;
    /**
     * The next adapter index to fill. It is reset to 0 whenever a load is disposed or restarted,
     * so each load rewrites the list from index 0.
     */
    private int loadedCount;

    /**
     * Set by folder events; openPicture falls back to AlbumManager.TOTAL_BUCKET_ID when no folder
     * event has arrived yet.
     */
    private String folderPath;

    /**
     * Static and shared by all presenter instances. It holds the id of the most recently attached
     * presenter, so onEvent in every earlier instance returns early.
     */
    private static int loadToken;

    @Override
    public void attachView(ThumbnailView mvpView) {
        loadToken = getPresenterId();
        super.attachView(mvpView);
        // While attached, size changes reported by the photo controller reach onSizeChanged.
        App.getPhotoController().getSizeListeners().add(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        App.getPhotoController().getSizeListeners().remove(this);
        // Stops any running load, so no further pictures or completion callbacks arrive after the
        // view is detached.
        disposeLoading();
    }

    public void setAdapter(ThumbnailAdapterInterface adapter) {
        this.adapter = adapter;
    }

    public void loadFolder(String folderPath) {
        // Emptying first shows a blank grid while the new folder loads.
        adapter.clear();

        folder = AlbumManager.getInstance().getFolder(folderPath);

        loadPictures();
    }

    /**
     * Unlike loadFolder, this keeps the current items and overwrites only the indices that differ;
     * truncate then trims the extra entries. For example, a folder of 10 pictures that now holds 8
     * updates indices 0 to 7 and removes the last 2.
     */
    public void refreshFolder(String folderPath) {
        folder = AlbumManager.getInstance().getFolder(folderPath);
        loadPictures();
    }

    public void openPicture(final ImageInfo info, final View sharedElementView, final int position,
                            final Point startPoint, final Point endPoint) {

        if (folderPath == null) {
            folderPath = AlbumManager.TOTAL_BUCKET_ID;
        }

        GalleryEvent event = new GalleryEvent(GalleryEvent.EventType.PICTURE_SELECT);
        event.setImageInfo(info);
        event.setSharedView(sharedElementView);
        event.setImagePath(folderPath);
        event.setPosition(position);
        event.setStartPoint(startPoint);
        event.setEndPoint(endPoint);

        postEvent(event);
    }

    public void onScrollUp() {
        postScrollEvent();
    }

    public void disposeLoading() {
        RxUtils.dispose(subscription);
        loadedCount = 0;
    }

    public View getPictureView(String id) {
        return adapter.getViewByPictureId(id);
    }

    /**
     * Returns true when the tap was used to close the shadow, in which case the caller must not
     * open the picture.
     */
    public boolean handleTopClick(boolean shadowsVisible) {
        if (!shadowsVisible) {
            return false;
        }

        getView().setShadowVisible(false);
        postEvent(new GalleryEvent(GalleryEvent.EventType.TOP_CLICK));
        return true;
    }

    private void loadPictures() {
        // Disposing first stops any earlier stream and resets loadedCount, so two loads never
        // write indices into the adapter at the same time.
        disposeLoading();
        subscription = AlbumManager.getInstance().observePictures(folder.getPictures())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(picture -> adapter.updatePicture(picture, loadedCount++),
                                        throwable -> getView().showError(throwable),
                                        () -> {
                                            // Completion reports the final count before cutting
                                            // off any entries left over from a longer previous
                                            // list.
                                            getView().onZeroPictureChanged(loadedCount);
                                            adapter.truncate(loadedCount);
                                        });
    }

    @Override
    public void onSizeChanged(int lastLine, int lineCount) {
        // lastLine is used directly as the adapter position to scroll to.
        scrollToPosition(lastLine);
    }

    public void scrollToPosition(int position) {
        // Position 0 scrolls only for the app directory or the literal total path; for other
        // folders a request for position 0 is dropped. Any other position always scrolls.
        if (position == 0) {
            String path = folder.getPath();
            if (!path.equals(FileHelper.getAppDirectory().getPath())
                        && !path.equals("self.path.total")) return;
        }
        getView().scrollToPosition(position, false);
    }

    @com.squareup.otto.Subscribe
    public void onEvent(ThumbnailEvent event) {
        // Only the most recently attached presenter handles events
        if (loadToken != getPresenterId()) {
            return;
        }
        switch (event.getType()) {
            case SCROLL_UP:
                getView().scrollToPosition(0, false);
                getView().setShadowVisible(false);
                break;
            case FOLDER_SELECT:
                folderPath = event.getFolderPath();
                loadFolder(folderPath);
                getView().setShadowVisible(false);
                break;
            case FOLDER_REFRESH:
                folderPath = event.getFolderPath();
                refreshFolder(folderPath);
                // Refresh leaves the shadow unchanged, while folder select hides it.
                break;
            case SHOW_SHADOW:
                getView().setShadowVisible(true);
                break;
            case HIDE_SHADOW:
                getView().setShadowVisible(false);
                break;
            default:
                break;
        }
    }

    private void postScrollEvent() {
        postEvent(new GalleryEvent(GalleryEvent.EventType.SCROLL));
    }

    private void postEvent(Object event) {
        if (event == null) {
            return;
        }
        StateHolder.getInstance().post(event);
    }
}
