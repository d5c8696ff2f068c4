package com.tormelin.component.pointscenter.view

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.core.CDComponent
import com.tormelin.component.pointscenter.CDPointsCenter
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.model.AchievementsPage
import com.tormelin.component.pointscenter.model.CollectEnergyResult
import com.tormelin.component.pointscenter.model.EnergyBall
import com.tormelin.component.pointscenter.model.Friend
import com.tormelin.component.pointscenter.model.TakeAWalkResult
import com.tormelin.component.pointscenter.util.PointsUtils
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import kotlinx.coroutines.CoroutineScope

/** The answer's data, or null after telling the user that the call failed. */
internal fun <T> RequestResult<T>.valueOrToast(): T? = when (this) {
    is RequestResult.Success -> value
    is RequestResult.Error -> {
        PointsUtils.showToast(R.string.cdc_pc_network_error)
        null
    }
}

private fun myUserId() = CDComponent.getInstance().userId

/** A user's achievements, or null after a failure was shown. */
suspend fun fetchAchievements(userId: Long) =
    CDHttpClient.get<AchievementsPage>("points/achievements", mapOf("userId" to userId)).valueOrToast()

/** Loads a user's achievements into the view model's pages. */
class LoadAchievementsCoroutine(
    private val userId: Long,
    private val viewModel: AchievementsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fetchAchievements(userId)?.let { viewModel.pages.value = it }
    }
}

/**
 * Thumbs the friend up: the friend as the server now counts it goes to friendLiveData, and the page is asked to
 * reload for the new event.
 */
class ThumbUpAction(
    private val userId: Long,
    private val viewModel: OthersIndexViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val friend = CDHttpClient.post<Friend>("points/thumbUp", mapOf("userId" to userId, "myUserId" to myUserId()))
            .valueOrToast() ?: return
        viewModel.friendLiveData.value = friend
        LiveEventBus.get<String>("updateOthersPage_cdc_pc").post(userId.toString())
    }
}

/** Spends one walk: the user's new state goes to CDPointsCenter, the users to visit to visitorsLiveData. */
class TakeAWalkAction(
    private val viewModel: OthersIndexViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = CDHttpClient.post<TakeAWalkResult>("points/takeAWalk", mapOf("myUserId" to myUserId()))
            .valueOrToast() ?: return
        CDPointsCenter.user = result.user
        viewModel.visitorsLiveData.value = result.visitors
    }
}

/** Collects a friend's ball in slot index; the outcome is posted on the event bus for the page. */
class CollectEnergyBallAction(
    private val energyBall: EnergyBall,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val params = mapOf("ballId" to energyBall.id, "position" to index, "myUserId" to myUserId())
        val result = CDHttpClient.post<CollectEnergyResult>("points/energyBall/collect", params)
            .valueOrToast() ?: return
        result.user?.let { CDPointsCenter.user = it }
        if (result.beResisted) {
            LiveEventBus.get("collectOthersEnergyBallBeResisted_cdc_pc", CollectEnergyResult::class.java).post(result)
        } else {
            LiveEventBus.get("collectOthersEnergyBallSuccess_cdc_pc", CollectEnergyResult::class.java).post(result)
        }
    }
}
