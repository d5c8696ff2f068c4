package com.tormelin.ereader.model

/** A section of the index tab; type 1 is the top banner, `serial` offers the change-batch button. */
class BookstoreIndexSection(
    val sectionId: Int = 0,
    val type: Int = 0,
    val title: String? = null,
    val moreText: String? = null,
    val moreLink: String? = null,
    val serial: Boolean = false,
    val cdTrackPosition: String? = null,
    val bookList: MutableList<BookstoreIndexSectionBook> = ArrayList(),
)
