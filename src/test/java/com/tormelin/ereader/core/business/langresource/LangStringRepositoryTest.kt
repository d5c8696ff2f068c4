/*
 * Tests LangStringRepository wrapped around an in-memory StringRepository backed by two maps.
 * Strings come from the wrapped repository, and aliases of the form @string/name are followed.
 * String arrays are built from the app's resource array, with each item taking the wrapped
 * repository's text where one exists. The built array is stored back through setStringArray, where
 * the test can read it in the arrays map.
 */
package com.tormelin.ereader.core.business.langresource

import dev.b3nedikt.restring.StringRepository
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LangStringRepositoryTest {
    private val locale = Locale("pt")
    private val strings = HashMap<String, CharSequence>()
    private val arrays = HashMap<String, Array<CharSequence>>()
    private val repository = LangStringRepository(RuntimeEnvironment.getApplication(), object : StringRepository {
        override val supportedLocales = setOf(locale)
        override fun getString(locale: Locale, key: String) = strings[key]
        override fun getStringArray(locale: Locale, key: String) = arrays[key]
        override fun setStringArray(locale: Locale, key: String, value: Array<CharSequence>) {
            arrays[key] = value
        }
    })

    private fun array(key: String) = repository.getStringArray(locale, key)?.map { it.toString() }

    @Test
    fun stringAliasesAreFollowedToTheirText() {
        // a reaches c through b in two steps; d names a key with no text and gives null.
        strings["a"] = "@string/b"
        strings["b"] = "@string/c"
        strings["c"] = "Olá"
        strings["d"] = "@string/missing"
        assertEquals("Olá", repository.getString(locale, "a"))
        assertEquals("Olá", repository.getString(locale, "c"))
        assertNull(repository.getString(locale, "d"))
        assertEquals(setOf(locale), repository.supportedLocales)
    }

    @Test
    fun arrayItemsTakeTheRepositoryTextsAndTheResultIsKept() {
        // The item's key is an alias, so that item becomes the alias target's text while the other
        // item keeps the resource's word.
        strings["pretty_date_today"] = "@string/hoje"
        strings["hoje"] = "Hoje"
        assertEquals(listOf("Hoje", "Yesterday"), array("pretty_date_words"))
        // The changed text does not show: the array built by the first read was stored and is
        // returned as it is.
        strings["hoje"] = "Hoje!"
        assertEquals(listOf("Hoje", "Yesterday"), array("pretty_date_words"))
    }

    @Test
    fun arrayWithNoRepositoryTextOrNoResourceIsMarkedEmpty() {
        // With no repository text, the resource words come back once, but an empty array is stored
        // as a marker and the next read gives null.
        assertEquals(listOf("Today", "Yesterday"), array("pretty_date_words"))
        assertEquals(0, arrays["pretty_date_words"]!!.size)
        assertNull(array("pretty_date_words"))
        // An array that the resources lack also gives null and leaves the same empty marker.
        assertNull(array("no_such_array"))
        assertEquals(0, arrays["no_such_array"]!!.size)
    }
}
