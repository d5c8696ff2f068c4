package com.tormelin.ereader.core.business

/**
 * The app's run-time configuration. Keeps the push campaign (sendId) that opened each live page, keyed by the page.
 */
object CDConfigs {
    private val sendIds = LinkedHashMap<String, String>()

    fun trySetSendId(sendId: String, key: String) {
        if (sendId.isNotEmpty()) {
            sendIds[key] = sendId
        }
    }

    fun tryClearSendId(key: String) {
        sendIds.remove(key)
    }
}
