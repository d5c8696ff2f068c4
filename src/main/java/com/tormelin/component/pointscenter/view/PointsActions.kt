package com.tormelin.component.pointscenter.view

import com.tormelin.component.core.CDComponent
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.model.AchievementsPage
import com.tormelin.component.pointscenter.util.PointsUtils
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult

/** The answer's data, or null after telling the user that the call failed. */
internal fun <T> RequestResult<T>.valueOrToast(): T? = when (this) {
    is RequestResult.Success -> value
    is RequestResult.Error -> {
        PointsUtils.showToast(R.string.cdc_pc_network_error)
        null
    }
}

internal fun myUserId() = CDComponent.getInstance().userId

/** A user's achievements, or null after a failure was shown. */
suspend fun fetchAchievements(userId: Long) =
    CDHttpClient.get<AchievementsPage>("points/achievements", mapOf("userId" to userId)).valueOrToast()
