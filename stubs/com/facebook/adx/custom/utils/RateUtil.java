/*
 * Stand-in for the ad network's rate-this-app prompt (com.facebook.adx.custom.utils), an ad
 * service that is not rebuilt here: it shows nothing.
 */
package com.facebook.adx.custom.utils;

import android.app.Activity;

public class RateUtil {

    public static void show(Activity activity, int launches) {
    }
}
