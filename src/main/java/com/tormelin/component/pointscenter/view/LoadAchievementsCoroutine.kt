package com.tormelin.component.pointscenter.view

import kotlinx.coroutines.CoroutineScope

/** Loads a user's achievements into the view model's pages. */
class LoadAchievementsCoroutine(
    private val userId: Long,
    private val viewModel: AchievementsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fetchAchievements(userId)?.let { viewModel.pages.value = it }
    }
}
