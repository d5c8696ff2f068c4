/*
 * One book of a channel-tab section, with read count text, introduction and tags; all nullable.
 */
package com.tormelin.ereader.model

class BookstoreServerTabSectionBook(
    val bookId: String? = null,
    val coverUrl: String? = null,
    val bookName: String? = null,
    val readNumStr: String? = null,
    val introduction: String? = null,
    val tagList: List<String>? = null,
    val cdTrackPosition: String? = null,
)
