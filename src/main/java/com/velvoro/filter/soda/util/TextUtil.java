/*
 * Turns values into CharSequence for views; a null string becomes empty text.
 */
package com.velvoro.filter.soda.util;

public class TextUtil {

    public static CharSequence toText(String text) {
        return text == null ? "" : text;
    }

    public static CharSequence toText(int number) {
        return String.valueOf(number);
    }
}
