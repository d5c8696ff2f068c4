package com.tormelin.component.pointscenter.view

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.pointscenter.model.Friend
import com.tormelin.ereader.core.business.http.CDHttpClient
import kotlinx.coroutines.CoroutineScope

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
