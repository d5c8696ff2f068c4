/*
 * Handles one rewarded ad load attempt in a fallback chain over rewardAd.adUnitIdList. On success
 * it reports the load time and a load event, attaches revenue reporting, then hands the ad to
 * listener. On failure it reports the error. It then either loads the unit at index + 1 with the
 * same arguments, or, at the last index, passes the error to listener.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.AppCommonRepository
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.math.max

/**
 * startTime is subtracted from System.currentTimeMillis(), so it must use the same millisecond
 * base. index is the position in rewardAd.adUnitIdList being tried.
 */
class RewardedLoadListener(
    private val params: LocalNdActionExtraParams?,
    private val startTime: Long,
    private val placement: String,
    private val listener: AdMobAdsUtils.RewardedAdLoadListener,
    private val index: Int,
    private val rewardAd: LocalAdMobRewardedAd,
    private val activity: Activity,
    private val extras: HashMap<String, String>,
) : RewardedAdLoadCallback() {

    companion object {
        /**
         * Sends valueMicros as a string with ad type 10, then forwards the raw AdValue and the
         * mediation adapter name for upload.
         */
        private fun reportPaidEvent(params: LocalNdActionExtraParams?, ad: RewardedAd, placement: String, adValue: AdValue) {
            // 上报广告收益到 firebase
            AdMobAdsUtils.reportAdEvent(
                firebaseEventName = "admob_ad_open_success",
                adType = "10",
                admobReportToFirebasePlacementId = params?.admobReportToFirebasePlacementId ?: "",
                adapterClassName = ad.responseInfo.mediationAdapterClassName,
                placement = placement,
                revenue = "${adValue.valueMicros}",
            )
            AdMobAdsUtils.uploadPainEventAdValue(adValue, ad.adUnitId, ad.responseInfo?.mediationAdapterClassName)
        }
    }
    /**
     * The elapsed time is clamped at 0, so a clock set back after startTime cannot report a
     * negative duration. The listener is notified only after both reports and the paid-event hook
     * are in place.
     */
    override fun onAdLoaded(ad: RewardedAd) {
        // 上报广告加载时间
        AppCommonRepository.reportLoadTime(
            "rewardAdLoadTime",
            arrayListOf(
                ad.adUnitId,
                params?.watchRewardAdFrom ?: "",
            ),
            arrayListOf(
                max(0L, System.currentTimeMillis() - startTime)
            )
        )
        // 上报广告加载到 firebase
        AdMobAdsUtils.reportAdEvent(
            firebaseEventName = "admob_ad_load_success",
            adType = "04",
            admobReportToFirebasePlacementId = params?.admobReportToFirebasePlacementId ?: "",
            adapterClassName = ad.responseInfo.mediationAdapterClassName,
            placement = placement,
        )
        // 收益事件监听
        ad.setOnPaidEventListener { adValue ->
            reportPaidEvent(params, ad, placement, adValue)
        }
        listener.onRewardedAdLoaded(ad)
    }

    override fun onAdFailedToLoad(e: LoadAdError) {
        // 广告加载失败
        AdMobAdsUtils.reportAdError(placement, "rewardAd", e)
        // 上报广告加载失败到 firebase
        AdMobAdsUtils.reportAdEvent(
            firebaseEventName = "admob_ad_load_fail",
            adType = "05",
            admobReportToFirebasePlacementId = params?.admobReportToFirebasePlacementId ?: "",
            admobFailCode = "${e.code}",
        )
        // With three unit IDs, a failure at index 0 or 1 loads the next ID. Only a failure at
        // index 2 reaches onAdLoadFailed, so earlier errors are reported but never passed to
        // listener.
        if (index == rewardAd.adUnitIdList.size - 1) {
            // 已经是最后一个激励广告
            listener.onAdLoadFailed(e)
        } else {
            // 尝试下一个激励广告
            AdMobAdsUtils.loadRewardAd(activity, rewardAd, index + 1, extras, listener, params)
        }
    }

}
