package com.tormelin.ereader.model

/** What the user has of the sign-card bundle: how many cards were bought. */
data class SignCardBundleInfoGain(
    val buyNum: Int = 0,
)
