/*
 * Parses HTML into styled text with Html.fromHtml: legacy mode on Android N and later, and the
 * one-argument form before that.
 */
package com.velvoro.filter.soda.util;

import android.os.Build;
import android.text.Html;

public class UIStringUtil {

    public static CharSequence fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
