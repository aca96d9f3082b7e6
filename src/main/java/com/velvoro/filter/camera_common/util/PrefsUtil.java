/*
 * Opens a private SharedPreferences file by name and writes one value whose type is chosen at run
 * time. putValue picks the editor method by comparing the Class token, not the value's own runtime
 * type.
 */
package com.velvoro.filter.camera_common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsUtil {

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Writes value under key as the given type: Boolean, Integer, Long, Float, String or Set.
     */
    @SuppressWarnings("unchecked")
    public static void putValue(SharedPreferences preferences, String key, Object value, Class<?> type) {
        SharedPreferences.Editor editor = preferences.edit();
        // A value that does not match type throws ClassCastException, and a null value throws
        // NullPointerException when unboxed in the primitive branches.
        if (type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else if (type == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else if (type == Long.class) {
            editor.putLong(key, (Long) value);
        } else if (type == Float.class) {
            editor.putFloat(key, (Float) value);
        } else if (type == Set.class) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Any other type is stored as its String.valueOf text, so a null value becomes the
            // text "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply commits to memory at once and writes the file without blocking the caller.
        editor.apply();
    }
}
