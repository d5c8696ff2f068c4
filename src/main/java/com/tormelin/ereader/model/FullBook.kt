package com.tormelin.ereader.model

/** A book offered for purchase as a whole, with its price in coins. */
data class FullBook(
    val coverUrl: String? = null,
    val bookName: String? = null,
    val author: String? = null,
    val needCoin: Int = 0,
)
