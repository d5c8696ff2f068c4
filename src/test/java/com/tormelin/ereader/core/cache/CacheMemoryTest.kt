/*
 * Tests three rules of CacheMemory. An entry with a lifetime in milliseconds expires, while a zero
 * lifetime keeps it. Passing the capacity evicts the least recently used entry, and only an
 * evicted Bitmap is recycled. In size mode, the capacity counts the values' weight rather than the
 * number of entries.
 */
package com.tormelin.ereader.core.cache

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheMemoryTest {

    @Test
    fun entryExpiresAfterItsTimeAndUntimedOnesStay() {
        val cache = CacheMemory()
        // 50 ms of life; the 80 ms sleep below takes it past that.
        cache.put("timed", "a", 50)
        cache.put("forever", "b", 0)
        assertEquals("a", cache.get<String>("timed"))
        Thread.sleep(80)
        // An expired key gives the default and no longer counts as contained.
        assertEquals("gone", cache.get("timed", "gone"))
        assertFalse("timed" in cache)
        assertEquals("b", cache.get<String>("forever"))
        // A null value is not stored.
        cache.put("nothing", null)
        assertFalse("nothing" in cache)
    }

    @Test
    fun leastRecentlyUsedIsEvictedAndOnlyAnEvictedBitmapIsRecycled() {
        val cache = CacheMemory(cacheSize = 2)
        val first = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        val kept = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        cache.put("first", first)
        cache.put("kept", kept)
        // The get makes first the most recent; putting kept again then moves kept ahead. Putting
        // the same Bitmap back in its own place does not recycle it, and neither does remove.
        cache.get<Bitmap>("first")
        cache.put("kept", kept)
        assertFalse(kept.isRecycled)
        assertSame(kept, cache.remove("kept"))
        assertFalse(kept.isRecycled)
        // With first alone left, second fills the capacity of 2, and third evicts first, the least
        // recent, which recycles its Bitmap.
        cache.put("second", "x")
        cache.put("third", "y")
        assertNull(cache.get<Bitmap>("first"))
        assertTrue(first.isRecycled)
        assertEquals(2, cache.size())
    }

    @Test
    fun sizeModeWeighsTheValuesAndChangingModeEmptiesTheCache() {
        val cache = CacheMemory(cacheSize = 20, sizeMode = CacheMemory.SizeMode.Size)
        cache.put("a", "12345")
        cache.put("b", "1234")
        assertEquals(18, cache.size())
        // The two values weigh 18 of the 20; this value takes the total over, so a, the oldest, is
        // evicted.
        cache.put("c", "12")
        assertFalse("a" in cache)
        // Changing the mode empties the cache.
        cache.mSizeMode = CacheMemory.SizeMode.Count
        assertEquals(0, cache.size())
    }
}
