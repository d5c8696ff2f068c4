/*
 * Forwards each click to BookDetailAdapter.toggleChapter, passing the expanded flag, adapter,
 * title, summary and arrow views and chapter given at construction, plus the clicked view.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import android.widget.TextView
import com.tormelin.ereader.model.BookDetailFirstChapter
import kotlin.jvm.internal.Ref

class ChapterToggleListener(
    val expanded: Ref.BooleanRef,
    val adapter: BookDetailAdapter,
    val titleView: TextView,
    val summaryView: TextView,
    val arrowView: View,
    val chapter: BookDetailFirstChapter
):View.OnClickListener {
    override fun onClick(v: View?) {
        BookDetailAdapter.toggleChapter(expanded, adapter, titleView, summaryView, arrowView, chapter,v)
    }

}
