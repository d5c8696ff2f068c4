/*
 * invoke posts the collect to the server and updates CDPointsCenter's user from the answer. It
 * then posts the result on one of two bus channels, chosen by whether the friend resisted.
 */
package com.tormelin.component.pointscenter.view

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.pointscenter.CDPointsCenter
import com.tormelin.component.pointscenter.model.CollectEnergyResult
import com.tormelin.component.pointscenter.model.EnergyBall
import com.tormelin.ereader.core.business.http.CDHttpClient
import kotlinx.coroutines.CoroutineScope

/** Collects a friend's ball in slot index; the outcome is posted on the event bus for the page. */
class CollectEnergyBallAction(
    private val energyBall: EnergyBall,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val params = mapOf("ballId" to energyBall.id, "position" to index, "myUserId" to myUserId())
        val result = CDHttpClient.post<CollectEnergyResult>("points/energyBall/collect", params)
            .valueOrToast() ?: return
        // This sets a LiveData value, so the action must run on the main thread.
        result.user?.let { CDPointsCenter.user = it }
        if (result.beResisted) {
            LiveEventBus.get("collectOthersEnergyBallBeResisted_cdc_pc", CollectEnergyResult::class.java).post(result)
        } else {
            LiveEventBus.get("collectOthersEnergyBallSuccess_cdc_pc", CollectEnergyResult::class.java).post(result)
        }
    }
}
