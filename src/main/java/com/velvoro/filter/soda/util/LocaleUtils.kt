/*
 * Clamps language codes to ko, en, ja or zh, else en; detects a Korean default locale.
 */
@file:JvmName("LocaleUtils")

package com.velvoro.filter.soda.util

import java.util.Locale

fun normalizeLanguage(locale: String): String = when (locale) {
    "ko", "en", "ja", "zh" -> locale
    else -> "en"
}

fun isKorean() = Locale.getDefault().language == Locale.KOREAN.language
