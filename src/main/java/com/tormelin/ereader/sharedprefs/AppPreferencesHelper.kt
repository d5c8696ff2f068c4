/*
 * Wraps a private preferences file with int reads and writes; each get() builds a new wrapper over
 * the same file, so all instances share the stored values.
 */
package com.tormelin.ereader.sharedprefs

import android.content.Context
import android.content.SharedPreferences
import com.tormelin.ereader.core.business.CDApplication

/** The app's own settings, such as the last pay type used. */
class AppPreferencesHelper private constructor(private val prefs: SharedPreferences) {
    fun getInt(key: String, default: Int) = prefs.getInt(key, default)

    /**
     * apply() writes to disk in the background.
     */
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    companion object {
        @JvmStatic
        fun get() = AppPreferencesHelper(CDApplication.CONTEXT.getSharedPreferences("app_preferences", Context.MODE_PRIVATE))
    }
}
