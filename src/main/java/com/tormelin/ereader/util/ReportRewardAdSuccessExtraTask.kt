/*
 * Reports a finished rewarded ad using the raw parameter map. On success it marks the report done,
 * publishes any extra-ad payload on the event bus, may show the server description as a toast, and
 * preloads the next ad for the unit. An error result changes nothing.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 上报激励视频观看成功，有额外奖励时通过事件总线发出。
 */
suspend fun reportRewardAdSuccessExtraTask(rawParamsMap: HashMap<String, String>, localNdActionExtraParams: LocalNdActionExtraParams?, activity: Activity, adUnitId: String) {
    val result = ActivitiesManager.activitiesRepository().reportAdvertiseType4(rawParamsMap)
    if (result is RequestResult.Success) {
        AdMobAdsUtils.markRewardAdReported(localNdActionExtraParams)
        var hasExtraAd = false
        result.value?.extraAd?.let {
            // The server description is copied onto the payload before posting, so bus subscribers
            // receive that text with it.
            it.serverReturnDescription = result.description
            LiveEventBus.get("watchRewardAdReportSuccessHasExtraAd").post(it)
            hasExtraAd = true
        }
        // The toast is suppressed only when the screen is a ReadBookActivity and an extra ad was
        // posted.
        if (!result.description.isNullOrBlank() && !(activity is ReadBookActivity && hasExtraAd)) {
            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, result.description!!)
        }
        AdMobAdsUtils.loadNextRewardAd(activity, adUnitId)
    } else if (result is RequestResult.Error) {
        // 上报失败时不做处理
    }
}
