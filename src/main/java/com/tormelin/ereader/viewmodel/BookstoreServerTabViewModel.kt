/*
 * Requests one channel's page by its cid and publishes Resource.Success with the data, or
 * Resource.Error with the code and description. Observers read it through bookList, a read-only
 * view of the same LiveData.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormelin.ereader.base.Resource
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreServerTabBookListPage
import kotlinx.coroutines.launch

/** Loads one channel tab's sections. */
class BookstoreServerTabViewModel : ViewModel() {

    private val page = MutableLiveData<Resource<BookstoreServerTabBookListPage>>()
    val bookList: LiveData<Resource<BookstoreServerTabBookListPage>> = page

    /**
     * Runs in viewModelScope, so a request still pending when the ViewModel is cleared is
     * cancelled.
     */
    fun loadData(cid: Int) {
        viewModelScope.launch {
            page.value = when (val result = CDHttpClient.get<BookstoreServerTabBookListPage>("bookstore/channel", mapOf("cid" to cid))) {
                is RequestResult.Success -> Resource.Success(result.value)
                is RequestResult.Error -> Resource.Error(result.code, result.description)
            }
        }
    }
}
