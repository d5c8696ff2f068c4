package com.tormelin.ereader.core.business

import android.content.Context
import java.util.Locale

/**
 * The language the app shows, and its id as the server knows it (`langid`).
 */
object CDLanguageUtil {
    private const val LANG_ID_ENGLISH = 3

    /** Server language ids: simplified Chinese 1, traditional Chinese 2, English 3, Portuguese 4, Spanish 5. */
    private val langIds = mapOf("zh" to 1, "zh-Hant" to 2, "en" to 3, "pt" to 4, "es" to 5)

    fun getLocale(context: Context): Locale {
        val locales = context.resources.configuration.locales
        return if (locales.isEmpty) Locale.getDefault() else locales[0]
    }

    fun getCurrentLangId(context: Context): Int {
        val locale = getLocale(context)
        val key = if (isTraditionalChinese(locale)) "zh-Hant" else locale.language
        return langIds[key] ?: LANG_ID_ENGLISH
    }

    fun isTraditionalChinese(locale: Locale): Boolean =
        locale.language == "zh" && (locale.script == "Hant" || locale.country in setOf("TW", "HK", "MO"))
}
