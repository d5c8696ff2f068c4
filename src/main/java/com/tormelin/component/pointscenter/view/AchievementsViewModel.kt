/*
 * Holds the achievements page for the screen. It runs requests such as LoadAchievementsCoroutine
 * in the view model's scope, so they are cancelled when the view model is cleared.
 */
package com.tormelin.component.pointscenter.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormelin.component.pointscenter.model.AchievementsPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AchievementsViewModel : ViewModel() {

    val pages = MutableLiveData<AchievementsPage>()

    fun launchRequest(request: suspend (CoroutineScope) -> Unit) = viewModelScope.launch { request(this) }
}
