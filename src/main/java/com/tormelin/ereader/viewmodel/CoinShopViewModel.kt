package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.pay.base.PayManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import result.PayResult

class CoinShopViewModel : ViewModel() {

    private val _payResult = MutableLiveData<PayResult<CoinShopPage>>()
    val payResult: LiveData<PayResult<CoinShopPage>> = _payResult

    private val _exposedKeys = MutableLiveData<ArrayList<String>?>()

    /** The cost keys whose offers the server has started after an exposure report. */
    val exposedKeys: LiveData<ArrayList<String>?> = _exposedKeys

    private var pageJob: Job? = null

    /** Loads the page; a page already shown goes through Loading first. */
    fun loadPage(from: String, bookId: String) {
        if (_payResult.value != null) _payResult.value = PayResult.Loading
        fetchPage(from, bookId)
    }

    /** Loads the page again without a Loading state, as after a recharge. */
    fun refresh(from: String, bookId: String) = fetchPage(from, bookId)

    /** Gets the pay configuration ready before a purchase needs it. */
    fun preparePayConfig() {
        viewModelScope.launch {
            if (!PayManager.isPayConfigPrepared()) PayManager.requestPayConfig()
        }
    }

    private fun fetchPage(from: String, bookId: String) {
        pageJob?.cancel()
        pageJob = viewModelScope.launch {
            when (val result = CDHttpClient.get<CoinShopPage>("coinshop/page", mapOf("from" to from, "bookId" to bookId))) {
                is RequestResult.Success -> {
                    // Offers count their actTime (seconds left) from the moment the page arrives.
                    val now = System.currentTimeMillis()
                    result.value?.run {
                        itemList.forEach { it.lastUpdateTime = now }
                        svipItems.forEach { it.lastUpdateTime = now }
                        newBonusCards.forEach { it.lastUpdateTime = now }
                    }
                    _payResult.value = PayResult.Success(result.value)
                }
                is RequestResult.Error -> _payResult.value = PayResult.Error(Exception(result.description, result.exception))
            }
        }
    }

    fun reportExposed(keys: ArrayList<String>) {
        viewModelScope.launch {
            val result = CDHttpClient.post<ArrayList<String>>("coinshop/expose", mapOf("keys" to keys))
            if (result is RequestResult.Success) _exposedKeys.value = result.value
        }
    }
}
