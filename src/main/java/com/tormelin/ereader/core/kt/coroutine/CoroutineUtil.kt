package com.tormelin.ereader.core.kt.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CoroutineUtil {
    /** App-wide background work that outlives any page; one failed job does not cancel the others. */
    val globalIOCoroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** A new scope on the main thread for the caller's own jobs. */
    fun mainCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
