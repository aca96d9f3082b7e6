/*
 * Only the language part of the locale is compared, so both ko and ko-KR take the label, and a
 * null label falls back to the name for every language.
 */
package com.velvoro.filter.soda.model.filter;

import java.util.Locale;

/**
 * A filter's name for the user's language: its label in Korean, its name otherwise.
 */
public class FilterLocalizer {

    public static String localize(FilterItem filter, Locale locale) {
        if (Locale.KOREAN.getLanguage().equals(locale.getLanguage()) && filter.getLabel() != null) {
            return filter.getLabel();
        }
        return filter.getName();
    }
}
