/*
 * StringRepository wrapper that delegates everything to proxyRepository, with two overrides.
 * getString follows values of the form "@string/name" to the string they name. getStringArray
 * builds arrays from the app's Android array resources when the proxy has none stored. Each array
 * item that points at another resource goes back through getString, so it gets the same reference
 * following. The built array, or an empty marker, is then written back into the proxy.
 */
package com.tormelin.ereader.core.business.langresource

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.TypedValue
import dev.b3nedikt.restring.StringRepository
import java.util.Locale

class LangStringRepository(
    private val context: Context,
    private val proxyRepository: StringRepository
) : StringRepository by proxyRepository {
    companion object {
        const val STRING_PREFIX = "@string/"
    }

    /**
     * Copied from the proxy once at construction; later changes to the proxy's locales are not
     * seen here.
     */
    override var supportedLocales: Set<Locale> = proxyRepository.supportedLocales

    override fun getString(locale: Locale, key: String): CharSequence? {
        try {
            var realKey: String? = key
            var value: CharSequence? = null
            // follow "@string/" references until a real value is reached
            while (realKey != null) {
                value = proxyRepository.getString(locale, realKey)
                if (value != null && value.toString().startsWith(STRING_PREFIX)) {
                    realKey = value.toString().substring(STRING_PREFIX.length)
                } else {
                    realKey = null
                }
            }
            return value
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only if the proxy throws during resolution; the raw key is then looked up once,
        // without following references.
        return proxyRepository.getString(locale, key)
    }

    override fun getStringArray(locale: Locale, key: String): Array<CharSequence>? {
        var result = proxyRepository.getStringArray(locale, key)
        // A stored empty array marks a key that was already tried, so it yields null without
        // touching resources again.
        if (result != null) {
            return if (result.isEmpty()) null else result
        }

        var resolvedFromRepository = false
        try {
            val resources: Resources = context.resources
            // An unknown name gives identifier 0, which makes obtainTypedArray fail and lands in
            // the catch below.
            val ta: TypedArray = resources.obtainTypedArray(
                resources.getIdentifier(
                    key,
                    "array",
                    context.packageName
                )
            )
            val value = TypedValue()
            val values = mutableListOf<CharSequence>()

            for (index in 0 until ta.length()) {
                if (!ta.getValue(index, value)) {
                    continue
                }
                var item: CharSequence? = null
                // Items that reference another resource are looked up by entry name, so repository
                // translations apply; plain items use their literal value.
                if (value.resourceId > 0) {
                    val realKey = resources.getResourceEntryName(value.resourceId)
                    item = getString(locale, realKey)
                    if (item == null) {
                        item = value.string
                    } else {
                        resolvedFromRepository = true
                    }
                } else {
                    item = value.string
                }
                if (item != null) {
                    values.add(item)
                }
            }
            ta.recycle()
            result = values.toTypedArray()
            // An array with no usable items becomes null.
            if (values.isEmpty()) {
                result = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            resolvedFromRepository = false
        }

        // Only arrays with at least one item resolved from the repository are stored. Otherwise an
        // empty array is stored, so later calls for this locale and key return null from the first
        // check.
        if (resolvedFromRepository && result != null && result.isNotEmpty()) {
            proxyRepository.setStringArray(locale, key, result)
        } else {
            proxyRepository.setStringArray(locale, key, emptyArray())
        }
        return result
    }
}
