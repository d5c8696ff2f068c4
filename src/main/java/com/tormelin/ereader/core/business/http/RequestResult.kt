package com.tormelin.ereader.core.business.http

/**
 * The outcome of a call to the app's server: the answer's data, or the failure with its code and text.
 */
sealed class RequestResult<out T> {
    data class Success<out T>(val value: T) : RequestResult<T>()

    data class Error(
        val code: Int = -1,
        val description: String? = null,
        val exception: Throwable? = null,
    ) : RequestResult<Nothing>()
}
