/*
 * Holds another user's points page as LiveData and fetches it page by page from points/others in
 * viewModelScope. loadPage publishes each page's events. On page 1 it also publishes the friend
 * and the energy balls, and stores the signed-in user's own points state in CDPointsCenter.user.
 * launchTask runs action objects in the same scope, and those actions write to these LiveData
 * fields themselves.
 */
package com.tormelin.component.pointscenter.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormelin.component.core.CDComponent
import com.tormelin.component.pointscenter.CDPointsCenter
import com.tormelin.component.pointscenter.model.EnergyBall
import com.tormelin.component.pointscenter.model.Event
import com.tormelin.component.pointscenter.model.Friend
import com.tormelin.component.pointscenter.model.OthersIndexPage
import com.tormelin.component.pointscenter.model.VisitUser
import com.tormelin.ereader.core.business.http.CDHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OthersIndexViewModel : ViewModel() {

    val friendLiveData = MutableLiveData<Friend>()
    val energyBallsLiveData = MutableLiveData<ArrayList<EnergyBall?>>()
    val eventsLiveData = MutableLiveData<ArrayList<Event?>?>()
    val visitorsLiveData = MutableLiveData<ArrayList<VisitUser>?>()

    /** The page of events being fetched; a second request for it is dropped. */
    private var loadingPage = 0

    /**
     * The task runs in viewModelScope, so it is cancelled when the view model is cleared, and it
     * receives the scope it runs in.
     */
    fun launchTask(task: suspend (CoroutineScope) -> Unit) = viewModelScope.launch { task(this) }

    /** Page 1 also brings the friend, the balls and the visitor's own points state. */
    fun loadPage(userId: Long, page: Int) {
        // loadingPage is 0 when nothing is loading. A repeat request for the page in flight is
        // dropped, and so is every request for page 0, since 0 is the idle value. A request for a
        // different page takes over the marker and both requests run.
        if (page == loadingPage) return
        loadingPage = page
        viewModelScope.launch {
            val params = mapOf("userId" to userId, "page" to page, "myUserId" to CDComponent.getInstance().userId)
            val answer = CDHttpClient.get<OthersIndexPage>("points/others", params).valueOrToast()
            // The marker is reset before the null check so that a failed page can be requested
            // again. It is left alone when another page has taken it over in the meantime.
            if (loadingPage == page) loadingPage = 0
            answer ?: return@launch
            if (page == 1) {
                // A null user keeps whatever state CDPointsCenter already holds.
                answer.user?.let { CDPointsCenter.user = it }
                friendLiveData.value = answer.friend
                energyBallsLiveData.value = answer.energyBalls
            }
            eventsLiveData.value = answer.events
        }
    }
}
