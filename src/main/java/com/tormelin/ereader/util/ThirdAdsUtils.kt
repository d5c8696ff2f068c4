/*
 * Loads Google Mobile Ads native and rewarded ads by walking a list of configured ad unit IDs,
 * moving to the next entry whenever one fails to load, and reports earned rewards to the backend.
 * Native chapter ads run loadChapterAd, then loadNativeAd, which calls loadChapterAd again with
 * index + 1 on failure until the last entry. Rewarded ads run loadRewardedAdFromList,
 * loadRewardedAd, showRewardedAd and then handleReportRewardAdSuccess. That last step picks one of
 * two repository endpoints by afterViewObtainType and posts a "refreshPreviewChapter" event. The
 * only shared state is a lazily built coroutine scope used for the report calls.
 */
package com.tormelin.ereader.util

import reward.ChapterRewardRecorder
import android.app.Activity
import android.content.Context
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ChapterThirdAd
import com.tormelin.ereader.model.LocalAdmobRewardAd
import com.tormelin.ereader.repository.ActivitiesManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

object ThirdAdsUtils {

    /**
     * Built on first access, which happens the first time a reward report is launched; every
     * report coroutine runs in this one scope.
     */
    val loaderScope by lazy { CoroutineUtil.mainCoroutineScope() }

    /**
     * onFailure gets null when the list is empty or the index is out of range. When the last entry
     * in the list fails to load, it gets that entry's LoadAdError.
     */
    interface AdLoadCallback {
        fun onNativeAdLoaded(ad: NativeAd)
        fun onFailure(error: LoadAdError?)
    }

    /**
     * Any exception thrown by initialization is swallowed, so callers get no signal that setup
     * failed.
     */
    fun initializeAds(context: Context) = try {
        MobileAds.initialize(context) {
            // 初始化完成
        }
    } catch (_: Exception) {
    }

    fun loadChapterAd(
        context: Context,
        index: Int,
        list: ArrayList<ChapterThirdAd>,
        callback: AdLoadCallback
    ) {
        try {
            // With an empty list, the caller hears about the failure at once and no request is
            // made.
            if (list.isEmpty()) {
                callback.onFailure(null)
                return
            }
            // A negative index or one at or past the list size yields null, which is also reported
            // as a failure with no error.
            val currentAd = list.getOrNull(index)
            if (currentAd == null) {
                callback.onFailure(null)
                return
            }
            // Exceptions are swallowed here and in loadNativeAd, so a thrown exception can leave
            // the callback never invoked.
            loadNativeAd(context, currentAd.unitID, index, list, callback)
        } catch (_: Exception) {
        }
    }

    fun loadNativeAd(
        context: Context,
        adUnitId: String,
        index: Int,
        list: ArrayList<ChapterThirdAd>,
        callback: AdLoadCallback
    ) {
        try {
            val adLoader = AdLoader.Builder(context, adUnitId)
                .forNativeAd { ad ->
                    notifyNativeAdLoaded(callback, ad)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        // Example with three units: index 0 fails, so index 1 is tried; it fails,
                        // so index 2 is tried; it is the last one, so its error goes to onFailure.
                        // Errors from earlier units are dropped.
                        if (index == list.size - 1) {
                            callback.onFailure(error)
                        } else {
                            loadChapterAd(context, index + 1, list, callback)
                        }
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        } catch (_: Exception) {
        }
    }

    fun loadRewardedAdFromList(
        activity: Activity,
        rewardAd: LocalAdmobRewardAd,
        index: Int,
        params: HashMap<String, String>
    ) {
        // A null or empty list, or an index past the end, returns silently; this is how the
        // fallback chain ends once every unit has failed, and no one is notified.
        val adUnitIds = rewardAd.adUnitIdList ?: return
        if (adUnitIds.isEmpty()) return
        val adUnitId = adUnitIds.getOrNull(index) ?: return
        loadRewardedAd(adUnitId, activity, rewardAd, index, params)
    }

    fun loadRewardedAd(
        adUnitId: String,
        activity: Activity,
        rewardAd: LocalAdmobRewardAd,
        index: Int,
        params: HashMap<String, String>
    ) {
        try {
            RewardedAd.load(
                activity,
                adUnitId,
                AdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        showRewardedAd(ad, adUnitId, activity, rewardAd, index, params)
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        // Example with two IDs: index 1 fails, so the call uses index 2; getOrNull
                        // returns null and loading stops.
                        loadRewardedAdFromList(activity, rewardAd, index + 1, params)
                    }
                }
            )
        } catch (_: Exception) {
        }
    }

    fun showRewardedAd(
        rewardedAd: RewardedAd,
        adUnitId: String,
        activity: Activity,
        rewardAd: LocalAdmobRewardAd,
        /*
        当前是第几个广告源广告(配置多个)
         */
        index: Int,
        params: HashMap<String, String>
    ) {
        // All three handlers are empty, so a dismissal or a failure to show triggers neither a
        // report nor a retry.
        rewardedAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
            }

            override fun onAdShowedFullScreenContent() {
            }
        })
        // The reward report is sent only from this listener, which fires when the user earns the
        // reward, not merely when the ad is shown.
        rewardedAd.show(activity) { rewardItem ->
            onRewardEarned(adUnitId, rewardAd, params, rewardItem)
        }
    }

    private fun onRewardEarned(
        adUnitId: String,
        rewardAd: LocalAdmobRewardAd,
        params: HashMap<String, String>,
        rewardItem: RewardItem
    ) {
        handleReportRewardAdSuccess(adUnitId, rewardAd, params)
    }

    /**
     * Type "3" reports from the ad's own IDs, type "4" sends the caller's params map unchanged,
     * and any other value does nothing.
     */
    fun handleReportRewardAdSuccess(
        adUnitId: String,
        rewardAd: LocalAdmobRewardAd,
        params: HashMap<String, String>
    ) {
        // 根据rewardAd.afterViewObtainType来看是哪个接口
        if (rewardAd.afterViewObtainType == "3") {
            loaderScope.launch {
                val result = ActivitiesManager.getRepository().reportAdReward(
                    adUnitId,
                    rewardAd.bookId,
                    rewardAd.chapterId,
                    rewardAd.admobConfigId
                )
                when (result) {
                    is RequestResult.Success -> {
                        // A non-blank server description is shown as a toast before the chapters
                        // are recorded.
                        if (!result.description.isNullOrBlank()) {
                            ToastUtil.showToast(
                                CDApplication.RESOURCE_CONTEXT,
                                result.description!!
                            )
                        }

                        if (
                            result.value != null
                            && !result.value!!.rewardChapterIds.isNullOrBlank()
                        ) {
                            // A value such as "12,13" splits into "12" and "13", and each is
                            // recorded against rewardAd.bookId. Entries are not trimmed.
                            val chapterIds =
                                result.value!!.rewardChapterIds!!.split(",")
                            if (chapterIds.isNotEmpty()) {
                                for (id in chapterIds) {
                                    ChapterRewardRecorder.recordRewardChapter(
                                        rewardAd.bookId,
                                        id
                                    )
                                }
                            }
                        }

                        // Posted after every successful type "3" report, even when no chapter IDs
                        // came back, so listeners refresh the chapter preview.
                        LiveEventBus.get("refreshPreviewChapter").post(Unit)
                    }

                    is RequestResult.Error -> {
                        // Only a non-blank exception message is shown; otherwise the error passes
                        // without notice.
                        if (result.exception?.message.isNullOrBlank().not()) {
                            ToastUtil.showToast(
                                CDApplication.RESOURCE_CONTEXT,
                                result.exception?.message!!
                            )
                        }
                    }
                }
            }
        } else if (rewardAd.afterViewObtainType == "4") {
            loaderScope.launch {
                val result = ActivitiesManager.getRepository().reportAdRewardByParams(params)
                // For type "4", an Error result is ignored entirely, and only Success shows a
                // toast and posts the refresh event.
                when (result) {
                    is RequestResult.Success -> {
                        if (!result.description.isNullOrBlank()) {
                            ToastUtil.showToast(
                                CDApplication.RESOURCE_CONTEXT,
                                result.description!!
                            )
                        }
                        LiveEventBus.get("refreshPreviewChapter").post(Unit)
                    }

                    is RequestResult.Error -> {

                    }
                }
            }
        }
    }

    /**
     * Forwards each ad that the AdLoader delivers straight to the caller's callback.
     */
    private fun notifyNativeAdLoaded(callback: AdLoadCallback, ad: NativeAd) {
        callback.onNativeAdLoaded(ad)
    }
}
