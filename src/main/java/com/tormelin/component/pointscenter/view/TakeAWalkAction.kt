package com.tormelin.component.pointscenter.view

import com.tormelin.component.pointscenter.CDPointsCenter
import com.tormelin.component.pointscenter.model.TakeAWalkResult
import com.tormelin.ereader.core.business.http.CDHttpClient
import kotlinx.coroutines.CoroutineScope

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
