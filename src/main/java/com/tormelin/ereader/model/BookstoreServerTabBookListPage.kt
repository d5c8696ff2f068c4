/*
 * A channel tab's sections; the list is empty by default.
 */
package com.tormelin.ereader.model

class BookstoreServerTabBookListPage(val sectionList: List<BookstoreServerTabSection> = ArrayList())
