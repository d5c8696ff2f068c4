/*
 * Fetches the channel list each time loadChannels is called and publishes it through channels only
 * on success. A failure leaves the last value in place, which is null before the first success.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreChannel
import kotlinx.coroutines.launch

/** Loads the channels the bookstore shows as tabs after its index tab. */
class BookstoreViewModel : ViewModel() {

    private val channelList = MutableLiveData<List<BookstoreChannel>>()
    val channels: LiveData<List<BookstoreChannel>> = channelList

    fun loadChannels() {
        viewModelScope.launch {
            val result = CDHttpClient.get<List<BookstoreChannel>>("bookstore/channels")
            if (result is RequestResult.Success) channelList.value = result.value
        }
    }
}
