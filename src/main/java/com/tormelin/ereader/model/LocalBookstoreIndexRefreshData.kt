package com.tormelin.ereader.model

/** A change batch's books for the section at `position` of the index tab (sectionType -1: none). */
class LocalBookstoreIndexRefreshData(
    val position: Int,
    val sectionType: Int,
    val bookList: List<BookstoreIndexSectionBook>?,
)
