/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), an analytics service that is not
 * rebuilt here: it keeps and logs each event's name and parameters on this device.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    /**
     * The context is ignored here, whereas Firebase uses it to set up its shared instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
        Log.i(TAG, name + " " + params);
    }

    public List<Pair<String, Bundle>> getEvents() {
        return events;
    }
}
