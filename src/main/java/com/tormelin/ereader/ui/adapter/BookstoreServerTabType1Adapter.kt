/*
 * Binds each book of a server bookstore section into one page of a banner view. bindData fills a
 * page with a cover and three texts, and getLayoutId gives the same page layout for every view
 * type.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import coil.imageLoader
import coil.request.ImageRequest

import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader3.pt.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BookstoreServerTabType1Adapter :
    BaseBannerAdapter<BookstoreServerTabSectionBook>() {
    override fun bindData(
        holder: BaseViewHolder<BookstoreServerTabSectionBook>?,
        book: BookstoreServerTabSectionBook?,
        position: Int,
        pageSize: Int,
    ) {
        // A null holder or book fails its !! check inside this try, and any exception here ends
        // binding quietly with the page only partly filled.
        try {
            val bookCoverView = holder!!.itemView.findViewById<ImageView>(R.id.bookCoverView)
            // The cover loads asynchronously; the default cover shows while loading, on error, and
            // when coverUrl is null.
            bookCoverView.context.imageLoader.enqueue(
                ImageRequest.Builder(bookCoverView.context)
                    .data(book!!.coverUrl)
                    .target(bookCoverView)
                    .placeholder(R.drawable.default_book_cover_icon)
                    .error(R.drawable.default_book_cover_icon)
                    .fallback(R.drawable.default_book_cover_icon)
                    .build()
            )
            holder.setText(R.id.readingCountView, book.readNumStr)
            holder.setText(R.id.bookNameView, book.bookName)
            holder.setText(R.id.bookDescView, book.introduction)
        } catch (e: Exception) {
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.bookstore_server_tab_item_type_1_list_item
    }
}
