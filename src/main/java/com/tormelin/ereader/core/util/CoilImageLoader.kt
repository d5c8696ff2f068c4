/*
 * Sets up the app-wide Coil image loader and offers helpers to clear its caches and to warm its
 * disk cache. initCoilLibrary must run first, because every other helper fetches the loader
 * through Coil.imageLoader and acts on whichever loader is installed then. The clear helpers skip
 * a cache the loader lacks, and the async variants only wrap the synchronous ones in a background
 * launch.
 */
package com.tormelin.ereader.core.util

import android.app.ActivityManager
import android.content.Context
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

object CoilImageLoader {

    /**
     * Coil 内存缓存占比：低内存机型缩小，普通机型保持较小内存占用。
     */
    private fun calcCoilMemoryCacheSizePercent(context: Context): Double {
        // If the service lookup or the cast throws, the normal 15% share is used, so a low-RAM
        // device then gets no smaller cache.
        return try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (am.isLowRamDevice) 0.10 else 0.15
        } catch (_: Exception) {
            0.15
        }
    }

    /**
     * 同步清理 Coil 全部内存缓存和/或磁盘缓存。
     *
     * @param memory 是否清理内存缓存（默认 true）
     * @param disk 是否清理磁盘缓存（默认 true）
     */
    fun clearAllCache(memory: Boolean = true, disk: Boolean = true) {
        // With both flags false it returns before the loader is fetched, so nothing is touched.
        if (!memory && !disk) return
        val loader = Coil.imageLoader(CDApplication.CONTEXT)
        if (memory) {
            // Each cache is cleared inside its own runCatching, so a failure on memory still lets
            // the disk step run, and no error reaches the caller.
            runCatching { loader.memoryCache?.clear() }
        }
        if (disk) {
            runCatching { loader.diskCache?.clear() }
        }
    }

    /**
     * 同步清理指定 URL 对应的 Coil 缓存（内存和/或磁盘）。
     *
     * @param key 图片 URL，必须与加载时使用的 key 一致
     * @param memory 是否清理内存缓存（默认 true）
     * @param disk 是否清理磁盘缓存（默认 true）
     */
    fun clearCache(key: String, memory: Boolean = true, disk: Boolean = true) {
        if (!memory && !disk) return
        val loader = Coil.imageLoader(CDApplication.CONTEXT)
        if (memory) {
            runCatching { loader.memoryCache?.remove(MemoryCache.Key(key)) }
        }
        if (disk) {
            runCatching { loader.diskCache?.remove(key) }
        }
    }

    /**
     * 异步清理 Coil 全部内存缓存和/或磁盘缓存。
     * 在 [CoroutineUtil.globalIOCoroutineScope] 中执行，不阻塞调用方。
     *
     * @param memory 是否清理内存缓存（默认 true）
     * @param disk 是否清理磁盘缓存（默认 true）
     */
    fun clearAllCacheAsync(memory: Boolean = true, disk: Boolean = true) {
        // The Job is not returned, so callers cannot await or cancel the clear.
        CoroutineUtil.globalIOCoroutineScope.launch {
            clearAllCache(memory, disk)
        }
    }

    /**
     * 异步清理指定 URL 对应的 Coil 缓存（内存和/或磁盘）。
     * 在 [CoroutineUtil.globalIOCoroutineScope] 中执行，不阻塞调用方。
     *
     * @param key 图片 URL，必须与加载时使用的 key 一致
     * @param memory 是否清理内存缓存（默认 true）
     * @param disk 是否清理磁盘缓存（默认 true）
     */
    fun clearCacheAsync(key: String, memory: Boolean = true, disk: Boolean = true) {
        CoroutineUtil.globalIOCoroutineScope.launch {
            clearCache(key, memory, disk)
        }
    }

    fun initCoilLibrary(context: Context) {
        try {
            val okHttpClient = OkHttpClient.Builder()
                .build()

            // Any exception while building is swallowed, and then no loader is set here.
            Coil.setImageLoader(
                ImageLoader.Builder(context)
                    .crossfade(false)
                    .allowHardware(false)
                    .memoryCache {
                        MemoryCache.Builder(context)
                            .maxSizePercent(calcCoilMemoryCacheSizePercent(context))
                            .build()
                    }
                    .diskCache {
                        DiskCache.Builder()
                            .directory(File(context.cacheDir, "coil_image_cache"))
                            .maxSizePercent(0.02)  // 约 2% 可用存储
                            .build()
                    }
                    .okHttpClient(okHttpClient)
                    .build()
            )
        } catch (_: Exception) {
        }
    }

    /**
     * 仅预下载到磁盘，不解码到内存。用于提升详情页等待/切换的流畅度。
     */
    suspend fun preloadToDiskOnly(context: Context, url: String) {
        // Only the memory cache is disabled; disk caching keeps its default, so the fetched bytes
        // are stored on disk for later loads.
        val request = ImageRequest.Builder(context)
            .data(url)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .build()
        val imageLoader = Coil.imageLoader(context)
        imageLoader.execute(request)
    }

}
