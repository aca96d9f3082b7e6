package com.velvoro.filter.camera_common.data.rx;

import io.reactivex.disposables.Disposable;

public class RxUtils {

    /**
     * Disposes a subscription that may be null or already disposed.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
