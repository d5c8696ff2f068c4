/*
 * Holds one chapter's laid-out text. Pages are appended in reading order, start and end offsets go
 * in two separate lists, and status and complete track loading progress.
 */
package com.tormelin.ereader.readerengine.page

import kotlin.math.max
import kotlin.math.min

class TxtChapter(
    val index: Int
) {
    enum class Status {
        LOADING,FINISH,ERROR,EMPTY,CATEGORY_EMPTY
    }

    var complete=false
    val pages=ArrayList<TxtPage>()
    val pageCount: Int
        get() = pages.size

    fun releaseLastPage(){
        try {
            this.getPage(this.pageCount - 1)?.release()
        } catch (e: Exception) {

        }
    }

    val startOffsets=ArrayList<Int>()
    val endOffsets=ArrayList<Int>()
    var status = Status.LOADING
    var title = ""

    fun getPage(i:Int):TxtPage?{
        if (pages.isNotEmpty()) {
            // Out-of-range indices are clamped: with 3 pages, getPage(-1) gives page 0 and
            // getPage(7) gives page 2, and null comes back only when no pages exist.
            return pages[max(0, min(i, pages.size - 1))]
        } else {
            return null
        }
    }

    fun addStartOffset(offset:Int){
        startOffsets.add(offset)
    }

    fun addEndOffset(offset:Int){
        endOffsets.add(offset)
    }

    fun addPage(page: TxtPage){
        pages.add(page)
    }
}
