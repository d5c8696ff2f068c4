package com.tormelin.ereader.core.cache

import android.content.Context

/**
 * One SharedPreferences file of the app, by [name].
 */
class SharedPrefsHelper(context: Context, name: String) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /** The stored text, or "" when there is none. */
    fun getString(key: String): String = prefs.getString(key, null).orEmpty()

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
