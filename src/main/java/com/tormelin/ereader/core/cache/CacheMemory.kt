/*
 * Keeps values in a synchronized LRU cache keyed by string, wrapping each with an absolute expiry
 * time that get checks on read, removing stale entries as it finds them. The size mode decides
 * whether capacity counts entries or CacheUtil.sizeof results. Bitmaps pushed out by capacity or
 * clear are recycled. get, put, contains and remove catch exceptions and return false, null or the
 * default instead.
 */
package com.tormelin.ereader.core.cache

import android.graphics.Bitmap
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.collection.LruCache

class CacheMemory @JvmOverloads constructor(
    val cacheKey: String = "", cacheSize: Int = 100, sizeMode: SizeMode = SizeMode.Count
) {

    enum class SizeMode {
        Size, Count
    }

    var mSizeMode: SizeMode = sizeMode
        set(value) {
            // Existing entries were sized under the old mode, so they are dropped before the
            // switch to keep the LRU total consistent with the new sizeOf.
            mLruCache.evictAll()
            field = value
        }
    private val mLruCache: LruCache<String, TimedCacheValue>

    /**
     * dueTimeInMillis is an absolute epoch time in milliseconds, or -1 for an entry that never
     * expires.
     */
    class TimedCacheValue(var value: Any?, var dueTimeInMillis: Long)

    @Synchronized
    fun clear() {
        mLruCache.evictAll()
    }

    @Synchronized
    operator fun contains(@NonNull key: String): Boolean {
        return try {
            // Expiry is not checked here, so an expired entry still counts as present until get
            // removes it.
            mLruCache[key] != null
        } catch (e: Exception) {
            false
        }
    }

    @JvmOverloads
    @Synchronized
    operator fun <T> get(key: String, defaultValue: T? = null): T? {
        try {
            val timedValue = mLruCache[key] ?: return defaultValue
            // With a stored due time of 6000, a read at 6001 removes the entry and falls through
            // to return defaultValue.
            if (timedValue.dueTimeInMillis != -1L && timedValue.dueTimeInMillis < System.currentTimeMillis()) {
                mLruCache.remove(key)
            } else {
                // The cast is unchecked under erasure, so a wrong T surfaces as a
                // ClassCastException where the caller uses the result.
                return timedValue.value as T?
            }
        } catch (e: Exception) {
            e.toString()
        }
        return defaultValue
    }

    /**
     * A non-positive [dueMillis] stores the value without expiry.
     */
    @JvmOverloads
    @Synchronized
    fun put(@NonNull key: String, `object`: Any?, dueMillis: Long = -1) {
        // Null values are never stored, so a null read always means absent, expired or a null
        // default.
        if (null == `object`) return
        try {
            // Putting with dueMillis 5000 when the clock reads 1000 stores a due time of 6000.
            val dueTime = if (dueMillis <= 0) -1L else dueMillis + System.currentTimeMillis()
            mLruCache.put(key, TimedCacheValue(`object`, dueTime))
        } catch (e: Exception) {
        }
    }

    @Nullable
    @Synchronized
    fun remove(key: String?): Any? {
        return try {
            val value = mLruCache.remove(key ?: return null)
            value?.value
        } catch (e: Exception) {
            null
        }
    }

    fun maxSize(): Int {
        return mLruCache.maxSize()
    }

    fun size(): Int {
        return mLruCache.size()
    }

    init {
        mLruCache = object : LruCache<String, TimedCacheValue>(cacheSize) {
            override fun sizeOf(key: String, value: TimedCacheValue): Int {
                // In Count mode each entry weighs 1, so cacheSize is the maximum number of
                // entries.
                return when (mSizeMode) {
                    SizeMode.Size -> {
                        CacheUtil.sizeof(value.value)
                    }
                    else -> {
                        1
                    }
                }

            }

            override fun entryRemoved(
                evicted: Boolean, key: String, oldValue: TimedCacheValue, newValue: TimedCacheValue?
            ) {
                try {
                    // Only a Bitmap pushed out by eviction (size or clear) is recycled: the one remove()
                    // returns and the one a put() replaces may still be in use.
                    if (evicted && oldValue.value is Bitmap) {
                        (oldValue.value as Bitmap).recycle()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun toString(): String {
        return "$cacheKey@${Integer.toHexString(hashCode())}"
    }
}
