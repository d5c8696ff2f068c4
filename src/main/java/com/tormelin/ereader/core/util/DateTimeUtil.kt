package com.tormelin.ereader.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The server's times are UTC, as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; the app shows them in the device's time zone.
 */
object DateTimeUtil {
    private const val SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss"
    private const val SERVER_DATE = "yyyy-MM-dd"

    /** A server time as local "yyyy-MM-dd HH:mm", or the input when it is no such time. */
    fun getLocalDateTimeStr(utcDateTimeStr: String): String =
        utcDateTimeStrToLocalDate(utcDateTimeStr, Locale.US)?.let { format(it, "yyyy-MM-dd HH:mm", Locale.US) }
            ?: utcDateTimeStr

    /** A server time or date as the local "yyyy-MM-dd", or the input when it is neither. */
    fun getLocalDateStr(utcDateStr: String): String =
        (utcDateTimeStrToLocalDate(utcDateStr, Locale.US) ?: utcDateStrToLocalDate(utcDateStr))
            ?.let { format(it, SERVER_DATE, Locale.US) } ?: utcDateStr

    fun utcDateTimeStrToLocalDate(utcDateTimeStr: String, locale: Locale): Date? = parseUtc(utcDateTimeStr, SERVER_DATE_TIME, locale)

    fun utcDateStrToLocalDate(utcDateStr: String): Date? = parseUtc(utcDateStr, SERVER_DATE, Locale.US)

    /** "MMM dd, yyyy HH:mm" in the language of [locale]. */
    fun getLocalDateTimeStr(date: Date, locale: Locale): String? = format(date, "MMM dd, yyyy HH:mm", locale)

    /** "MMM dd, yyyy" in the language of [locale]. */
    fun getLocalDateStr(date: Date, locale: Locale): String? = format(date, "MMM dd, yyyy", locale)

    /** A countdown as hours, minutes and seconds, two digits each, e.g. "01 : 05 : 09" for [separator] " : ". */
    fun getCountdownTimeByMillis(millis: Long, separator: String): String {
        val seconds = (millis / 1000).coerceAtLeast(0)
        return listOf(seconds / 3600, seconds / 60 % 60, seconds % 60).joinToString(separator) { "%02d".format(it) }
    }

    private fun parseUtc(text: String, pattern: String, locale: Locale): Date? = try {
        val parsePosition = java.text.ParsePosition(0)
        val format = SimpleDateFormat(pattern, locale).apply {
            timeZone = TimeZone.getTimeZone("UTC")
            isLenient = false
        }
        format.parse(text.trim(), parsePosition)?.takeIf { parsePosition.index == text.trim().length }
    } catch (e: Exception) {
        null
    }

    private fun format(date: Date, pattern: String, locale: Locale): String =
        SimpleDateFormat(pattern, locale).apply { timeZone = TimeZone.getDefault() }.format(date)
}
