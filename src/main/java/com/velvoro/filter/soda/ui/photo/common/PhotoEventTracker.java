/*
 * Receives PhotoSaver save callbacks on whatever thread calls them and reposts the start, finish
 * and error notifications to the application's main handler, so the photo controller is updated
 * only on that thread. The start callback also sends editor and adjust analytics events after it
 * informs the controller. The filtering and encoding stages are ignored. Each callback passes the
 * saving id through unchanged, which lets the controller match a finish or an error to its earlier
 * start.
 */
package com.velvoro.filter.soda.ui.photo.common;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.analytics.AdjustEvent;
import com.velvoro.filter.soda.analytics.EditorEvent;
import com.velvoro.filter.soda.bitmap.PhotoSaver;

/**
 * Трекинг событий сохранения фото
 * <p>
 * Реализует интерфейс {@link PhotoSaver.SaveCallback}
 * и передаёт события сохранения в главный поток.
 *
 * @see EditorEvent
 * @see AdjustEvent
 * @see PhotoSaver.SaveCallback
 */
public class PhotoEventTracker implements PhotoSaver.SaveCallback {
    private static final String TAG = "PhotoEventTracker";

    //==============================================================================================
    //  CONSTRUCTORS
    //==============================================================================================

    /**
     * @see PhotoEventTracker
     */
    public static PhotoEventTracker create() {
        // initialize a new Instance
        return new PhotoEventTracker();
    }

    //==============================================================================================
    //  METHODS
    //==============================================================================================

    //----------------------------------------------------------------------------------------------
    //  Overrides
    //----------------------------------------------------------------------------------------------

    @Override
    public void onStart(final String savingId) {
        // All five calls run in order inside one posted task, so the controller learns of the
        // start before any analytics event is sent.
        App.getMainHandler().post(() -> {
            // Tracker submit new event
            App.getPhotoController().onSaveStarted(savingId);
            EditorEvent.Companion.save(App.getAppContext());
            EditorEvent.Companion.skySs(App.getAppContext());
            AdjustEvent.Companion.adjustAss(App.getAppContext());
            AdjustEvent.Companion.adjustTwo(App.getAppContext());
        });
    }

    @Override
    public void onFinished(final String savingId, final long timestamp) {
        // The timestamp is dropped; only the saving id reaches the controller.
        App.getMainHandler().post(() -> App.getPhotoController().onSaveFinished(savingId));
    }

    @Override
    public void onError(final String savingId, final String errorMessage) {
        // The error message is forwarded unchanged together with its saving id.
        App.getMainHandler().post(() -> App.getPhotoController().onSaveFailed(savingId, errorMessage));
    }

    @Override
    public void onFiltering(final String savingId) {
        // Nothing to do
    }

    @Override
    public void onEncoding(final String savingId) {
        // Nothing to do
    }
}
