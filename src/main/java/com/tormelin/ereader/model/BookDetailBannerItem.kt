package com.tormelin.ereader.model

import java.io.Serializable

/** A book the detail page opens on. */
class BookDetailBannerItem(val bookId: String?, val coverUrl: String?) : Serializable
