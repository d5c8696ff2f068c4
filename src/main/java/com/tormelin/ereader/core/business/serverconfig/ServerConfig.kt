package com.tormelin.ereader.core.business.serverconfig

/**
 * The configuration the server hands the app: web pages it may move, the Google order report, and how the app
 * updates itself (updateMode: 0 flexible, 2 immediate, any other value no update check).
 */
data class ServerConfig(
    val welfareCenterUrl: String? = null,
    val myBackpackUrl: String? = null,
    val googlePlaySubscriptionManagerUrl: String? = null,
    val googleOrderReport: GoogleOrderReport = GoogleOrderReport(),
    val updateMode: Int = 1,
)
