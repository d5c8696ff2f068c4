/*
 * Waits for the SDK to initialise, then reloads the preloaded ad for one unit ID, or logs and
 * returns if that unit has no cache entry.
 */
package com.tormelin.ereader.util

import android.content.Context
import android.util.Log
import com.tormelin.ereader.model.LocalPreloadRewardedAdCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 激励视频领取奖励成功，重新请求 40037 接口
 * 若该广告 ID 仍在预加载列表中，则切到主线程重新预加载广告
 */
suspend fun reloadAdAfterRewardSuccess(adUnitId: String, context: Context) {
    AdMobAdsUtils.waitForSdkInit()
    val preloadCache = AdMobAdsUtils.preloadRewardedAdCache[adUnitId]
    if (preloadCache == null) {
        Log.e("JC-AdMob","激励视频领取奖励成功，重新请求 40037 接口后 $adUnitId 不在列表中")
        return
    }
    // The load runs on Dispatchers.Main, so callers may invoke this from any dispatcher.
    withContext(Dispatchers.Main) {
        AdMobAdsUtils.loadPreloadAd(context, adUnitId, preloadCache)
    }
}
