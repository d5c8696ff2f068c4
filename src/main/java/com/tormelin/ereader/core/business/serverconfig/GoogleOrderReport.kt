/*
 * A serializable Gson-mapped config holding an enable flag and a URL, where the flag is false
 * unless the server sets it.
 */
package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GoogleOrderReport(
    @SerializedName("enable")
    val enable: Boolean = false,

    @SerializedName("url")
    val url: String = "https://pay.example/GooglePlayClientNotify.ashx",
) : Serializable
