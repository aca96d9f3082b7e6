/*
 * Keeps eight flags in an insertion-ordered map keyed by their stored names, and the getters read
 * from that map. setChecked and setBoolean change one entry and then call save, which rewrites
 * every flag to the UserAgreements preferences file. isAccepted needs the tos, auth and gps flags
 * all to be true.
 */
package com.velvoro.filter.soda.model

import android.content.SharedPreferences
import com.velvoro.filter.camera_common.util.PrefsUtil
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.preference.NewMarkPreference

/**
 * The user's agreements and the one-time marks (coach marks, "new" marks in the settings), under
 * their preference keys. Each change is written at once.
 */
class UserAgreements(
    tos: Boolean,
    auth: Boolean,
    gps: Boolean,
    homeCoachMark: Boolean,
    photoCoachMark: Boolean,
    helpTranslations: Boolean,
    review: Boolean,
    specialThanksTo: Boolean
) {
    /**
     * getValue throws for a missing key, so each getter relies on its key being one of these
     * eight. A key set through setChecked or setBoolean that is not here is added and saved along
     * with the rest.
     */
    private val flags = linkedMapOf(
        "tos" to tos,
        "auth" to auth,
        "gps" to gps,
        "home_coach_mark_13" to homeCoachMark,
        "photo_coach_mark_13" to photoCoachMark,
        "help_translations" to helpTranslations,
        "review" to review,
        "special_thanks_to" to specialThanksTo
    )

    val isTermsAccepted: Boolean
        get() = flags.getValue("tos")

    val isPrivacyAccepted: Boolean
        get() = flags.getValue("auth")

    val isAgeConfirmed: Boolean
        get() = flags.getValue("gps")

    val isReviewChecked: Boolean
        get() = flags.getValue("review")

    val isHelpTranslationsChecked: Boolean
        get() = flags.getValue("help_translations")

    val isSpecialThanksToChecked: Boolean
        get() = flags.getValue("special_thanks_to")

    fun isAccepted(): Boolean = isTermsAccepted && isPrivacyAccepted && isAgeConfirmed

    fun isPhotoCoachMarkShown(): Boolean = flags.getValue("photo_coach_mark_13")

    fun setChecked(feature: NewMarkPreference.Feature, checked: Boolean) {
        flags[feature.key] = checked
        save()
    }

    fun setBoolean(key: AppPreferences.Key, value: Boolean) {
        flags[key.key] = value
        save()
    }

    /**
     * Every flag is written on each save, not only the changed one; apply queues the file write
     * without blocking.
     */
    fun save() {
        val editor = getPreferences().edit()
        flags.forEach { (key, value) -> editor.putBoolean(key, value) }
        editor.apply()
    }

    class Migration {
        /**
         * The app folder cannot be moved before the user has accepted the agreements.
         */
        class FirstRunException : Exception()
    }

    companion object {
        fun getPreferences(): SharedPreferences = PrefsUtil.getPreferences(App.getAppContext(), "UserAgreements")
    }
}
