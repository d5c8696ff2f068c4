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

    /** The app shows Chinese (either script). */
    fun isChineseLanguage(): Boolean = CDLanguageUtil.getLocale(CDApplication.CONTEXT).language == "zh"

    /** The app shows traditional Chinese. */
    val isTraditionalChinese: Boolean
        get() = CDLanguageUtil.isTraditionalChinese(CDLanguageUtil.getLocale(CDApplication.CONTEXT))
}
