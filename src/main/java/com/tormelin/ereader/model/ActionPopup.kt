package com.tormelin.ereader.model

/** An action popup of the server: an image, the action its tap runs and the tracking JSON of its reports. */
data class ActionPopup(
    val id: String = "",
    val imageUrl: String? = null,
    val actionUrl: String? = null,
    val reportJson: String? = null,
)
