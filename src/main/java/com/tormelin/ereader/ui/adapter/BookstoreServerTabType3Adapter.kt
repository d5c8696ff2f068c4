/*
 * Binds books of a server bookstore section into rows that show only a cover and a title.
 * BaseQuickAdapter inflates the type 3 row layout and calls convert for each row it binds.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import coil.imageLoader
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader3.pt.R

class BookstoreServerTabType3Adapter :
    BaseQuickAdapter<BookstoreServerTabSectionBook, BaseViewHolder>(R.layout.bookstore_server_tab_item_type_3_list_item) {
    override fun convert(holder: BaseViewHolder, book: BookstoreServerTabSectionBook) {
        try {
            // The book is kept on the row under this tag id, so a handler given only the view can
            // retrieve it.
            holder.itemView.setTag(R.id.view_tag_bookstore_server_tab_item, book)
            val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
            // Coil fills the cover later. Until then, on failure, or for a null coverUrl, it shows
            // the default cover.
            bookCoverView.context.imageLoader.enqueue(
                ImageRequest.Builder(bookCoverView.context)
                    .data(book.coverUrl)
                    .target(bookCoverView)
                    .placeholder(R.drawable.default_book_cover_icon)
                    .error(R.drawable.default_book_cover_icon)
                    .fallback(R.drawable.default_book_cover_icon)
                    .build()
            )
            holder.setText(R.id.bookNameView, book.bookName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
