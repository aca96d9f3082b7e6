/*
 * Lists the features that can carry a mark, each pairing its constant with a fixed lowercase key
 * string.
 */
package com.velvoro.filter.soda.preference

/**
 * The settings rows that show a "new" mark until they are opened.
 */
class NewMarkPreference {

    enum class Feature(val key: String) {
        Review("review"),
        HelpTranslations("help_translations"),
        SpecialThanksTo("special_thanks_to")
    }
}
