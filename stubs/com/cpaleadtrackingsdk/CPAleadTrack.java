/*
 * Stand-in for the CPAlead install-tracking SDK (com.cpaleadtrackingsdk), an ad service that is not
 * rebuilt here: it tracks nothing.
 */
package com.cpaleadtrackingsdk;

import android.app.Activity;

public class CPAleadTrack {

    public static void track(Activity activity) {
    }
}
