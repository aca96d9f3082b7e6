/*
 * Turns SeekBar events into a single progress callback that receives the bar's value only for
 * changes the user makes.
 */
package com.velvoro.filter.soda.ui.filter.menu.slider;

import android.widget.SeekBar;

public class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "SeekBarProgressListener";
    private ProgressCallback listener;

    public interface ProgressCallback {
        void onProgress(int percent);
    }

    public static SeekBarProgressListener create(ProgressCallback listener) {
        // The callback can be set only through this factory and is called without a null check, so
        // it must not be null.
        SeekBarProgressListener seekBarListener = new SeekBarProgressListener();
        seekBarListener.listener = listener;
        return seekBarListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Changes made in code, such as setProgress, arrive with fromUser false and are dropped.
        if (!fromUser) {
            return;
        }

        listener.onProgress(i);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
