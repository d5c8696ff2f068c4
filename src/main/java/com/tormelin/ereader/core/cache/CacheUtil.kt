package com.tormelin.ereader.core.cache

import android.graphics.Bitmap

object CacheUtil {
    /** The memory a cached value takes, in bytes as far as known (at least 1, so every entry counts). */
    fun sizeof(value: Any?): Int = when (value) {
        is Bitmap -> value.allocationByteCount
        is ByteArray -> value.size
        is CharSequence -> value.length * 2
        else -> 1
    }.coerceAtLeast(1)
}
