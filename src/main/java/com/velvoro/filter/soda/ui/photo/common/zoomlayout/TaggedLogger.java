package com.velvoro.filter.soda.ui.photo.common.zoomlayout;

import android.util.Log;

/**
 * A logger that prints tagged messages and offers control of what is printed to logcat.
 * <p/>
 * You can change the log level globally with {@link #setLevel(int)}
 */
public final class TaggedLogger {

    /**
     * Default threshold; isLoggable passes a message level only when this value is at or below it.
     */
    private static int level = Log.DEBUG;
    static String lastMessage;
    static String lastTag;

    public static void setLevel(int level) {
        TaggedLogger.level = level;
    }

    static TaggedLogger create(String tag) {
        return new TaggedLogger(tag);
    }

    private String tag;

    private TaggedLogger(String tag) {
        this.tag = tag;
    }

    void print(String s) {
        if (isLoggable(1)) {
            Log.i(tag, s);
            lastMessage = s;
            lastTag = tag;
        }
    }

    /**
     * A message of the given level passes only when the global level is at or below it.
     */
    private boolean isLoggable(int level) {
        return TaggedLogger.level <= level;
    }

    /**
     * Joins the pieces with single spaces, so ("zoom", 2) gives "zoom 2". Returns "" when the type
     * is filtered out.
     */
    private String buildMessage(int type, Object... message) {
        String string = "";
        if (isLoggable(type)) {
            for (Object piece : message) {
                string += piece;
                string += " ";
            }
        }
        return string.trim();
    }

    void verbose(Object... message) {
        print(buildMessage(0, message));
    }

    void debug(Object... message) {
        print(buildMessage(1, message));
    }

}
