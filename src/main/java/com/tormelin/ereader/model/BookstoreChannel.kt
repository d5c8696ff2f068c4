package com.tormelin.ereader.model

/** A channel tab of the bookstore. */
class BookstoreChannel(val cid: Int = 0, val name: String? = null)
