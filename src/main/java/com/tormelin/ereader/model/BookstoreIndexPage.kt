package com.tormelin.ereader.model

/** The bookstore's index tab: its sections, as the server lists them. */
class BookstoreIndexPage(val sectionList: List<BookstoreIndexSection> = ArrayList()) {
    /** The ids of every book shown now, comma-joined: the books a change batch must not bring back. */
    fun getCurrentBookListStr(): String = sectionList.flatMap { it.bookList }.mapNotNull { it.bookId }.joinToString(",")
}
