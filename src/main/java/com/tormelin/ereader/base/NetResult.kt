package com.tormelin.ereader.base

/** The state of a request to the app's server, as the index tab's live data carries it. */
sealed class NetResult<out T> {
    data class Success<out T>(val data: T) : NetResult<T>()
    data class Failure(val code: Int, val message: String?) : NetResult<Nothing>()
    object Loading : NetResult<Nothing>()
}
