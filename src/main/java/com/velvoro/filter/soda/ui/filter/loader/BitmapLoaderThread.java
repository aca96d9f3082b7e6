/*
 * Daemon thread that decodes one image file, sampled for a target size, and reports either the
 * bitmap or the exception message to a listener on this background thread. Interrupt checks before
 * and after the decode drop the result without any callback. A null listener discards both
 * outcomes.
 */
package com.velvoro.filter.soda.ui.filter.loader;

import android.graphics.Bitmap;
import android.util.Size;

import com.velvoro.filter.soda.bitmap.BitmapLoader;

import java.util.concurrent.atomic.AtomicInteger;

public class BitmapLoaderThread extends Thread {

    private static final String TAG = "BitmapLoaderThread";

    /**
     * Shared by all instances, so each thread gets a distinct number in its name.
     */
    private static AtomicInteger threadCounter = new AtomicInteger ();

    private String path;
    private Size size;
    private BitmapLoadListener listener;

    public interface BitmapLoadListener {
        void onLoaded (Bitmap bitmap);
        void onError (String errorMsg);
    }

    public BitmapLoaderThread (String path, Size size, BitmapLoadListener listener) {
        this.path = path;
        this.size = size;
        this.listener = listener;

        setDaemon ( true);
        setName ( "GLS-bit-thread-" + threadCounter.incrementAndGet ());
    }

    @Override
    public void run () {
        try {
            if (isInterrupted ()) {
                return;
            }
            Bitmap bitmap = BitmapLoader.decodeFileSampled (path, size.getWidth (), size.getHeight ());

            if (isInterrupted ()) {
                return;
            }
            if (listener != null) {
                listener.onLoaded ( bitmap);
            }
        } catch(Exception e) {
            // Any exception, including one from a null size or path, ends up here; its message may
            // be null.
            if (listener != null) {
                listener.onError ( e.getMessage ());
            }
        }
    }

}
