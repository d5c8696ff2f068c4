package com.tormelin.ereader.base

/** The state of a request to the app's server, as the channel tab's live data carries it. */
sealed class Resource<out T> {
    object Loading : Resource<Nothing>()
    data class Success<out T>(val data: T?) : Resource<T>()
    data class Error(val code: Int, val message: String?) : Resource<Nothing>()
}
