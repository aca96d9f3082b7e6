/*
 * Drives the folder list. loadFolders picks a valid current folder, fetches folders from
 * AlbumManager, moves the app's own folder near the top and pushes the list to the FolderDataView,
 * then posts events through StateHolder so the top menu and thumbnail grid follow the current
 * folder. It is registered with AlbumManager while attached and reloads whenever a flag change
 * arrives. Selecting the folder that is already current asks the thumbnails to scroll up, while
 * any other folder becomes current, and a gallery select event is posted in both cases.
 */
package com.velvoro.filter.soda.ui.gallery.folder;

import com.velvoro.filter.camera_common.media.album.AlbumFolder;
import com.velvoro.filter.camera_common.media.album.AlbumManager;
import com.velvoro.filter.camera_common.listener.FlagListener;
import com.velvoro.filter.camera_common.util.FileHelper;
import com.velvoro.filter.soda.ui.base.BasePresenter;
import com.velvoro.filter.soda.ui.gallery.GalleryEvent;
import com.velvoro.filter.soda.ui.gallery.thumbnail.ThumbnailEvent;
import com.velvoro.filter.soda.ui.gallery.top.TopMenuEvent;
import com.velvoro.filter.soda.util.StateHolder;

import java.util.List;

public class FolderPresenter extends BasePresenter<FolderView> implements FlagListener {

    private static final String TAG = "FolderPresenter";
    /**
     * Set by the fragment's onViewCreated, and loadFolders does nothing while it is still null.
     */
    private FolderDataView folderView;
    /**
     * The folder whose bucket id every posted folder event carries.
     */
    private AlbumFolder currentFolder;

    @Override
    public void attachView(FolderView view) {
        super.attachView(view);

        AlbumManager.getInstance().addListener(this);
    }

    @Override
    public void detachView() {
        super.detachView();

        AlbumManager.getInstance().removeListener(this);
    }

    public void setFolderView(FolderDataView folderView) {
        this.folderView = folderView;
    }

    public void selectFolder(AlbumFolder folder) {
        // Compares bucket ids rather than objects, so a reloaded copy of the current folder still
        // counts as the same folder.
        if (currentFolder.getBucketId().equals(folder.getBucketId())) {
            postScrollUp();
        } else {
            currentFolder = folder;
            notifyTopFolder();
            postSelectEvent();
        }
        postGallerySelect();
    }

    public void loadFolders() {

        if (folderView == null) {
            return;
        }

        // Runs before the list is sent so that notifyTopFolder and postRefreshEvent below carry a
        // folder that still exists.
        ensureCurrentFolder();
        List<AlbumFolder> folders = AlbumManager.getInstance().getFolders();
        promoteCameraFolder(folders);

        folderView.setFolders(folders);

        notifyTopFolder();

        postRefreshEvent();
    }

    // Moves the last folder inside the app's own directory to the second position.
    private void promoteCameraFolder(List<AlbumFolder> folders) {
        String dirPath = FileHelper.getAppDirectory().getPath();
        int index = -1;

        for (int i = 0; i < folders.size(); i++) {
            AlbumFolder folder = folders.get(i);
            if (folder.getPath().contains(dirPath)) {
                index = i;
            }
        }
        // Example: with folders at positions 0 to 4 and the app directory matched at 1 and 3,
        // index ends at 3 and that folder moves to position 1, giving A, D, B, C, E. A match only
        // at 0, or no match at all, leaves the list unchanged.
        if (index > 0) {
            folders.add(1, folders.remove(index));
        }
    }

    private void ensureCurrentFolder() {
        if (currentFolder == null || !AlbumManager.getInstance().hasFolder(currentFolder.getBucketId())) {
            // Falls back to the folder of every picture when none is chosen yet or the chosen
            // one no longer exists.
            currentFolder = AlbumManager.getInstance().getFolder(AlbumManager.TOTAL_BUCKET_ID);
        }
    }

    @Override
    public void onFlagChanged(boolean enabled) {
        // Any flag change reported by AlbumManager triggers a full reload of the list.
        loadFolders();
    }

    private void notifyTopFolder() {
        TopMenuEvent event = new TopMenuEvent(TopMenuEvent.EventType.FOLDER_REFRESH);
        event.setFolderId(currentFolder.getBucketId());
        postEvent(event);
    }

    private void postRefreshEvent() {
        ThumbnailEvent event = new ThumbnailEvent(ThumbnailEvent.Type.FOLDER_REFRESH);
        event.setFolderPath(currentFolder.getBucketId());
        postEvent(event);
    }

    private void postSelectEvent() {
        ThumbnailEvent event = new ThumbnailEvent(ThumbnailEvent.Type.FOLDER_SELECT);
        event.setFolderPath(currentFolder.getBucketId());
        postEvent(event);
    }

    private void postScrollUp() {
        postEvent(new ThumbnailEvent(ThumbnailEvent.Type.SCROLL_UP));
    }

    private void postGallerySelect() {
        GalleryEvent galleryEvent = new GalleryEvent(GalleryEvent.EventType.FOLDER_SELECT);
        galleryEvent.setImagePath(currentFolder.getBucketId());
        postEvent(galleryEvent);
    }

    private void postEvent(Object event) {
        if (event == null) {
            return;
        }
        StateHolder.getInstance().post(event);
    }

    @Override
    public void onReset() {

    }
}
