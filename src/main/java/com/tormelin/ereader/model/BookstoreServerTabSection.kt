package com.tormelin.ereader.model

/** A section of a channel tab, shown by its type: 1 banner, 2 header grid, 3 grid, 4 list. */
class BookstoreServerTabSection(
    val type: Int = 0,
    val title: String? = null,
    val moreText: String? = null,
    val moreLink: String? = null,
    val cdTrackPosition: String? = null,
    val bookList: ArrayList<BookstoreServerTabSectionBook> = ArrayList(),
)
