/*
 * Gets a rewarded ad for one ad unit and hands it to the listener. If AdMobAdsUtils already holds
 * a preloaded ad, that ad is delivered at once. Otherwise it starts RewardedAd.load, whose result
 * comes back later through a RewardedLoadListener built from the same arguments. In both cases an
 * exposure record then goes to SensorsDataHelper.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.AppCommonRepository
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * 加载激励视频广告：有预加载好的广告则直接回调，否则自行请求。
 */
suspend fun loadRewardAdTask(
    adUnitId: String,
    localNdActionExtraParams: LocalNdActionExtraParams?,
    listener: AdMobAdsUtils.RewardAdLoadCallback,
    localAdMobRewardedAd: LocalAdMobRewardedAd,
    activity: Activity,
    index: Int,
    rawParamsMap: HashMap<String, String>
) {
    try {
        val preRewardedAd = AdMobAdsUtils.popRewardedAd(adUnitId)
        if (null != preRewardedAd) {
            val loadTime = System.currentTimeMillis()
            // The elapsed time is measured from the start taken on the line above and clamped to
            // at least zero by maxOf. A missing source label is sent as an empty string.
            AppCommonRepository.trackEvent("rewardAdLoadTime", listOf(preRewardedAd.adUnitId, localNdActionExtraParams?.watchRewardAdFrom ?: ""), listOf(maxOf(0L, System.currentTimeMillis() - loadTime)))
            listener.onRewardedAdLoaded(preRewardedAd)
        } else {
            // 仅拼接日志文本，未输出
            "没有预加载好的激励视频，直接自己加载 $adUnitId ，使用的 ContentUrl 为 ${localAdMobRewardedAd.contentUrl}"
            AdMobAdsUtils.reportAdEvent("admob_ad_request", "03", localNdActionExtraParams?.admobReportToFirebasePlacementId ?: "")
            val loadTime = System.currentTimeMillis()
            // A null or blank content URL builds a plain request, so setContentUrl is called only
            // with a real value.
            val adRequest = if (localAdMobRewardedAd.contentUrl.isNullOrBlank()) {
                AdRequest.Builder()
            } else {
                AdRequest.Builder().setContentUrl(localAdMobRewardedAd.contentUrl)
            }.build()
            // The load is asynchronous, so its success or failure reaches the caller through
            // RewardedLoadListener, not through this function.
            RewardedAd.load(
                activity,
                adUnitId,
                adRequest,
                RewardedLoadListener(localNdActionExtraParams, loadTime, adUnitId, listener, index, localAdMobRewardedAd, activity, rawParamsMap)
            )
        }
        // Sensors
        SensorsDataHelper.reportCDExposure(HashMap<String, Any>().apply {
            put("position", 50350200L)
            put("modulename", localNdActionExtraParams?.watchRewardAdExposureKey ?: "")
            put("adunitid", adUnitId)
            put("type", 6)
            put("serial", 1)
        })
    } catch (exception: Exception) {
        // Any exception thrown here, during popping, tracking, request building or the Sensors
        // report, skips the remaining steps and reports failure with a null argument.
        listener.onAdLoadFailed(null)
    }
}
