package com.tormelin.ereader.util

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader3.pt.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Formats a time of today or yesterday with [format], whose "##" stands for the word "Today" / "Yesterday"
 * (array pretty_date_words; e.g. "Today 09:30"); any other time with [fullFormat].
 */
class PrettyDateFormat(private val format: String, private val fullFormat: String) {

    fun format(date: Date): String? {
        val day = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val wordIndex = when {
            sameDay(day, today) -> 0
            sameDay(day, yesterday) -> 1
            else -> return SimpleDateFormat(fullFormat).format(date)
        }
        val word = CDApplication.RESOURCE_CONTEXT.resources.getStringArray(R.array.pretty_date_words)[wordIndex]
        return format.split("##").joinToString(word) {
            if (it.isBlank()) it else SimpleDateFormat(it).format(date)
        }
    }

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
