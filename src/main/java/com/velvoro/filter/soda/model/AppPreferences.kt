/*
 * Typed keys for UserAgreements.setBoolean, each holding its stored string.
 */
package com.velvoro.filter.soda.model

class AppPreferences {

    enum class Key(val key: String) {
        PhotoCoachMark("photo_coach_mark_13")
    }
}
