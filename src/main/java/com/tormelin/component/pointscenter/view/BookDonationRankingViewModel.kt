package com.tormelin.component.pointscenter.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormelin.component.core.CDComponent
import com.tormelin.component.pointscenter.model.BookDonationRankingPage
import com.tormelin.component.pointscenter.model.RankItem
import com.tormelin.ereader.core.business.http.CDHttpClient
import kotlinx.coroutines.launch

class BookDonationRankingViewModel : ViewModel() {

    /** Each emission carries every row loaded so far. */
    val pages = MutableLiveData<BookDonationRankingPage>()

    /** The last page loaded. */
    var pageIndex = 1

    private val rows = ArrayList<RankItem>()
    private var loading = false

    /** Loads a page of this week's ranking (paged), or last week's whole ranking; page 1 starts the list anew. */
    fun loadPage(pageIndex: Int, thisWeek: Boolean) {
        if (loading) return
        loading = true
        viewModelScope.launch {
            val params = mapOf("page" to pageIndex, "thisWeek" to thisWeek, "myUserId" to CDComponent.getInstance().userId)
            val page = CDHttpClient.get<BookDonationRankingPage>("points/ranking", params).valueOrToast()
            loading = false
            page ?: return@launch
            if (pageIndex == 1) rows.clear()
            if (!page.rankList.isNullOrEmpty()) this@BookDonationRankingViewModel.pageIndex = pageIndex
            rows.addAll(page.rankList.orEmpty())
            pages.value = page.copy(rankList = ArrayList(rows))
        }
    }
}
