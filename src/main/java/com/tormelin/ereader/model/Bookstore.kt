package com.tormelin.ereader.model

import java.io.Serializable

/** The bookstore's index tab: its sections, as the server lists them. */
class BookstoreIndexPage(val sectionList: List<BookstoreIndexSection> = ArrayList()) {
    /** The ids of every book shown now, comma-joined: the books a change batch must not bring back. */
    fun getCurrentBookListStr(): String = sectionList.flatMap { it.bookList }.mapNotNull { it.bookId }.joinToString(",")
}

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

class BookstoreIndexSectionBook(
    val bookId: String? = null,
    val bookName: String? = null,
    val coverUrl: String? = null,
    val cdTrackPosition: String? = null,
)

/** A change batch's books for the section at `position` of the index tab (sectionType -1: none). */
class LocalBookstoreIndexRefreshData(
    val position: Int,
    val sectionType: Int,
    val bookList: List<BookstoreIndexSectionBook>?,
)

/** A channel tab of the bookstore. */
class BookstoreChannel(val cid: Int = 0, val name: String? = null)

class BookstoreServerTabBookListPage(val sectionList: List<BookstoreServerTabSection> = ArrayList())

/** A section of a channel tab, shown by its type: 1 banner, 2 header grid, 3 grid, 4 list. */
class BookstoreServerTabSection(
    val type: Int = 0,
    val title: String? = null,
    val moreText: String? = null,
    val moreLink: String? = null,
    val cdTrackPosition: String? = null,
    val bookList: ArrayList<BookstoreServerTabSectionBook> = ArrayList(),
)

class BookstoreServerTabSectionBook(
    val bookId: String? = null,
    val coverUrl: String? = null,
    val bookName: String? = null,
    val readNumStr: String? = null,
    val introduction: String? = null,
    val tagList: List<String>? = null,
    val cdTrackPosition: String? = null,
)

/** A titled list of books (action 9004). */
class BookListPage(val title: String? = null, val bookList: List<BookstoreServerTabSectionBook> = ArrayList())

/** A book the detail page opens on. */
class BookDetailBannerItem(val bookId: String?, val coverUrl: String?) : Serializable
