package com.tormelin.ereader.core.business.serverconfig

import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Keeps the server's configuration. It is asked for on first use; until it arrives the defaults stand.
 */
object ServerConfigManager {
    @Volatile
    private var serverConfig: ServerConfig? = null
    private var request: Job? = null

    fun getServerConfig(): ServerConfig = serverConfig ?: ServerConfig().also { requestServerConfig() }

    /** Asks the server for its configuration unless a request is under way; a failure keeps what is held. */
    @Synchronized
    fun requestServerConfig(): Job {
        request?.takeIf { it.isActive }?.let { return it }
        return CoroutineUtil.globalIOCoroutineScope.launch {
            val result = CDHttpClient.get<ServerConfig?>("core/config")
            if (result is RequestResult.Success && result.value != null) {
                serverConfig = result.value
            }
        }.also { request = it }
    }
}
