/*
 * Waits releaseSecond seconds, then clears the loaded rewarded ad from the cache entry of each
 * listed unit ID and removes this place from pendingReleaseJobs. If the wait is cancelled, the
 * place is removed and nothing is cleared.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.repository.biz.AppBizDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 延迟 releaseSecond 秒后卸载该位置预加载的激励广告
 */
suspend fun CoroutineScope.releaseRewardedAdCacheAfterDelay(releaseSecond: Long, place: Int, preloadRewardedAdIdList: ArrayList<String>) {
    try {
        // The value is converted from seconds to milliseconds, so 30 waits 30,000 ms.
        delay(releaseSecond * 1000)
    } catch (e: Exception) {
        AdMobAdsUtils.pendingReleaseJobs.remove(place)
        return
    }
    try {
        if (this.isActive) {
            // 延迟时间到，卸载列表中已预加载的激励广告
            for (adUnitId in preloadRewardedAdIdList) {
                // Unit IDs that have no cache entry are skipped.
                val cache = AdMobAdsUtils.preloadRewardedAdCache[adUnitId] ?: continue
                cache.rewardedAd = null
            }
            AppBizDataManager.waitAfterRelease(5 * 1000L)
        }

    } catch (e: Exception) {
    }
    // 移除该卸载任务
    AdMobAdsUtils.pendingReleaseJobs.remove(place)
}
