package com.tormelin.ereader.core.business

/**
 * The build's fixed values: this is the Portuguese overseas build of the app.
 */
object CDConstants {
    /** The product code the server and web pages know this build by (`x`, `client_proid`). */
    const val PRODUCT_X = "3pt"

    /** The version of the server protocol the app speaks (`ver`). */
    const val PROTOCOL_VERSION = 1

    /** The app's id among the maker's apps (`uniqueappid`). */
    const val UNIQUE_APP_ID = "com.tormelin.ereader3.pt"

    /** A Chinese-language build (dates as the server sends them, in local time). */
    const val IS_CHINESE_LANGUAGE = false

    /** Sold outside mainland China (Google Play payments). */
    const val IS_ABROAD = true

    /** A build for Huawei's store (Huawei payments as well). */
    const val IS_HUAWEI = false

    /** The app's own files (fonts, downloads). */
    val baseDirPath: String
        get() = CDApplication.CONTEXT.filesDir.absolutePath
}
