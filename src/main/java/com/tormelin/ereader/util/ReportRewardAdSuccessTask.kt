/*
 * Reports a watched rewarded ad for a book chapter. On success it records every chapter id the
 * server returns as purchased, marks the report done and preloads the next ad. On error it only
 * shows the exception message.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.ActivitiesManager

/**
 * 上报激励视频观看成功，并登记返回的奖励章节。
 */
suspend fun reportRewardAdSuccessTask(adUnitId: String, localAdMobRewardedAd: LocalAdMobRewardedAd, localNdActionExtraParams: LocalNdActionExtraParams?, activity: Activity) {
    val result = ActivitiesManager.activitiesRepository().reportAdvertise(adUnitId, localAdMobRewardedAd.bookId, localAdMobRewardedAd.chapterId, localAdMobRewardedAd.admobConfigId)
    if (result is RequestResult.Success) {
        if (!result.description.isNullOrBlank()) {
            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, result.description!!)
        }
        val rewardedChapterIds: String? = result.value?.rewardChapterIds
        if (!rewardedChapterIds.isNullOrBlank()) {
            // For example, "12,13" yields the ids "12" and "13". Segments are not trimmed, so
            // spaces or empty pieces are passed through unchanged.
            val chapterIds = rewardedChapterIds.split(",")
            if (chapterIds.isNotEmpty()) {
                for (cId in chapterIds) {
                    BookChapterManager.addPurchasedChapter(localAdMobRewardedAd.bookId, LocalPurchasedChapterInfo(cId, 1, true, 0, 3))
                }
            }
        }
        // Marking the report and preloading happen only on success, so after an error neither the
        // report flag nor the preloaded ad is updated.
        AdMobAdsUtils.markRewardAdReported(localNdActionExtraParams)
        AdMobAdsUtils.loadNextRewardAd(activity, adUnitId)
    } else if (result is RequestResult.Error) {
        // The toast appears only when the error carries a non-blank exception message; otherwise
        // the failure is silent.
        if (!result.exception?.message.isNullOrBlank()) {
            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, result.exception!!.message!!)
        }
    }
}
