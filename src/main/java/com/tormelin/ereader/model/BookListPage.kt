package com.tormelin.ereader.model

/** A titled list of books (action 9004). */
class BookListPage(val title: String? = null, val bookList: List<BookstoreServerTabSectionBook> = ArrayList())
