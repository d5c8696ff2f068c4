package com.tormelin.ereader.core.business.serverconfig

/**
 * The configuration the server hands the app: web pages it may move, and the Google order report.
 */
data class ServerConfig(
    val welfareCenterUrl: String? = null,
    val myBackpackUrl: String? = null,
    val googlePlaySubscriptionManagerUrl: String? = null,
    val googleOrderReport: GoogleOrderReport = GoogleOrderReport(),
)
