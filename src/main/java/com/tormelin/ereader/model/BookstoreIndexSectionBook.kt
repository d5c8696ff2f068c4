/*
 * One book of an index-tab section; every field may be null.
 */
package com.tormelin.ereader.model

class BookstoreIndexSectionBook(
    val bookId: String? = null,
    val bookName: String? = null,
    val coverUrl: String? = null,
    val cdTrackPosition: String? = null,
)
