/*
 * Counts started activities across the whole app. init registers once, and the start and stop
 * callbacks move the count. Listeners hear onForeground when the count leaves zero and
 * onBackground when it returns to zero. Moving between two activities, where the next one starts
 * before the previous one stops, therefore reports nothing. The other lifecycle callbacks do
 * nothing.
 */
package com.velvoro.filter.soda;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the app's first activity starts (foreground) and when its last one
 * stops (background). Nothing is reported from init or addListener.
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    private static AppForegroundMonitor instance;

    private final List<Listener> listeners = new ArrayList<>();
    private int startedActivities;

    public interface Listener {
        void onForeground();

        void onBackground();
    }

    public static void init(Application application) {
        if (instance == null) {
            instance = new AppForegroundMonitor();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Null until init has run.
     */
    public static AppForegroundMonitor getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old count, so only the step from zero to one notifies.
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement tests the new count, so stopping the only started activity takes it from 1
        // to 0 and notifies.
        if (--startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
