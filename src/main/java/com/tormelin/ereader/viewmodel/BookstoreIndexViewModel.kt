/*
 * Fetches the index page through CDHttpClient, publishes the outcome as a NetResult and keeps a
 * successful page, because onSerialClick finds its section by position in that page. onSerialClick
 * does nothing until a refresh has succeeded. It publishes only successful batches, tagged with
 * the position and the section's type, to a separate LiveData, and a failed batch request leaves
 * it unchanged. Both requests run in viewModelScope, so they are cancelled when the ViewModel is
 * cleared.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormelin.ereader.base.NetResult
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreIndexPage
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader.model.LocalBookstoreIndexRefreshData
import kotlinx.coroutines.launch

/** Loads the bookstore's index page and a section's next batch of books. */
class BookstoreIndexViewModel : ViewModel() {

    /**
     * Holds either the page on success or the code and description of a failure.
     */
    private val sectionBooks = MutableLiveData<NetResult<*>>()
    private val refreshData = MutableLiveData<LocalBookstoreIndexRefreshData>()
    /**
     * Set only by a successful refresh; a failed refresh keeps the earlier page.
     */
    private var page: BookstoreIndexPage? = null

    fun getSectionBooksLiveData(): LiveData<NetResult<*>> = sectionBooks

    fun getRefreshDataLiveData(): LiveData<LocalBookstoreIndexRefreshData> = refreshData

    fun requestRefresh() {
        viewModelScope.launch {
            sectionBooks.value = when (val result = CDHttpClient.get<BookstoreIndexPage>("bookstore/index")) {
                is RequestResult.Success -> NetResult.Success(result.value).also { page = result.value }
                is RequestResult.Error -> NetResult.Failure(result.code, result.description)
            }
        }
    }

    /** Asks for the next books of the section at [position], none of [currentBookListStr] (the ids shown). */
    fun onSerialClick(position: Int, order: Int, currentBookListStr: String) {
        // Returns when no page has loaded or the position is out of range, for example position 5
        // when there are 3 sections.
        val section = page?.sectionList?.getOrNull(position) ?: return
        viewModelScope.launch {
            val result = CDHttpClient.get<List<BookstoreIndexSectionBook>>(
                "bookstore/index/change",
                mapOf("sectionId" to section.sectionId, "order" to order, "shown" to currentBookListStr)
            )
            if (result is RequestResult.Success) {
                // The position tells the observer which section to replace; the type comes from
                // the stored page, not from the response.
                refreshData.value = LocalBookstoreIndexRefreshData(position, section.type, result.value)
            }
        }
    }
}
