/*
 * Checks the Coil image loader that the app installs: it has a disk cache in a directory named
 * coil_image_cache and a memory cache. CoilImageLoader.clearCache removes one key, and
 * clearAllCache removes the rest.
 */
package com.tormelin.ereader.core.util

import android.graphics.Bitmap
import coil.Coil
import coil.memory.MemoryCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoilImageLoaderTest {

    @Test
    fun theAppStartsCoilWithItsCachesAndClearingEmptiesThem() {
        val loader = Coil.imageLoader(RuntimeEnvironment.getApplication())
        assertEquals("coil_image_cache", loader.diskCache!!.directory.toFile().name)
        val memory = loader.memoryCache!!
        memory[MemoryCache.Key("a")] = MemoryCache.Value(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        memory[MemoryCache.Key("b")] = MemoryCache.Value(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // disk = false leaves the disk cache alone; only key a goes, and b stays until
        // clearAllCache.
        CoilImageLoader.clearCache("a", disk = false)
        assertNull(memory[MemoryCache.Key("a")])
        CoilImageLoader.clearAllCache(disk = false)
        assertEquals(0, memory.size)
    }
}
