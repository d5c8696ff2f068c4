/*
 * Does the same binding as the type 2 rows but inflates the header item layout. Each bound row
 * gets its book stored as a view tag, a cover request and two texts.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import coil.imageLoader
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader3.pt.R

class BookstoreServerTabType2HeaderAdapter :
    BaseQuickAdapter<BookstoreServerTabSectionBook, BaseViewHolder>(R.layout.bookstore_server_tab_item_type_2_list_header_item) {
    override fun convert(holder: BaseViewHolder, book: BookstoreServerTabSectionBook) {
        try {
            // Tagging the row with its book under this id lets code that receives only the view
            // look the book up again.
            holder.itemView.setTag(R.id.view_tag_bookstore_server_tab_item, book)
            val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
            // The default cover stands in while loading, when loading fails, and when coverUrl is
            // null.
            bookCoverView.context.imageLoader.enqueue(
                ImageRequest.Builder(bookCoverView.context)
                    .data(book.coverUrl)
                    .target(bookCoverView)
                    .placeholder(R.drawable.default_book_cover_icon)
                    .error(R.drawable.default_book_cover_icon)
                    .fallback(R.drawable.default_book_cover_icon)
                    .build()
            )
            // These texts are set right after enqueueing, without waiting for the cover request to
            // finish.
            holder.setText(R.id.bookNameView, book.bookName)
            holder.setText(R.id.readingCountView, book.readNumStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
