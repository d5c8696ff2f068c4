// Stand-in for restring's StringRepository (4.x interface; not served by any registry here): only the members this app calls.
package dev.b3nedikt.restring

import java.util.Locale

/** Where restring keeps the texts that replace the app's string resources, per locale. */
interface StringRepository {
    val supportedLocales: Set<Locale>

    fun getString(locale: Locale, key: String): CharSequence?

    fun getStringArray(locale: Locale, key: String): Array<CharSequence>?

    fun setStringArray(locale: Locale, key: String, value: Array<CharSequence>)
}
