/*
 * Binds books of a server bookstore section into rows with a cover, read count, title,
 * introduction and tag labels. convert tags the row with its book, starts the cover load and sets
 * the texts. It then rebuilds the FlexboxLayout from tagList, with one inflated view per tag, or
 * leaves it empty and hidden when there are none.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import coil.imageLoader
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader3.pt.R
import com.google.android.flexbox.FlexboxLayout

class BookstoreServerTabType4Adapter :
    BaseQuickAdapter<BookstoreServerTabSectionBook, BaseViewHolder>(R.layout.bookstore_server_tab_item_type_4_list_item) {
    override fun convert(holder: BaseViewHolder, book: BookstoreServerTabSectionBook) {
        try {
            // Kept under this id so code given only the row view can get the book back.
            holder.itemView.setTag(R.id.view_tag_bookstore_server_tab_item, book)
            val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
            bookCoverView.context.imageLoader.enqueue(
                ImageRequest.Builder(bookCoverView.context)
                    .data(book.coverUrl)
                    .target(bookCoverView)
                    .placeholder(R.drawable.default_book_cover_icon)
                    .error(R.drawable.default_book_cover_icon)
                    .fallback(R.drawable.default_book_cover_icon)
                    .build()
            )
            holder.setText(R.id.readingCountView, book.readNumStr)
            holder.setText(R.id.bookNameView, book.bookName)
            holder.setText(R.id.bookDescView, book.introduction)
            val tagListView = holder.getView<FlexboxLayout>(R.id.tagListView)
            // A null or empty tagList still clears views left from the book this row showed
            // before, then hides the container.
            if (book.tagList.isNullOrEmpty()) {
                tagListView.removeAllViews()
                tagListView.isVisible = false
            } else {
                tagListView.removeAllViews()
                // For tagList ["a", "b"] this adds two tag views in list order. Inflating with
                // attachToRoot false takes layout params from tagListView without attaching, so
                // addView attaches each view once.
                book.tagList.forEach { tagText ->
                    val tagItemView = LayoutInflater.from(mContext)
                        .inflate(
                            R.layout.bookstore_server_tab_item_type_4_list_item_tag_item,
                            tagListView,
                            false
                        )
                    tagItemView.findViewById<TextView>(R.id.tagView).text = tagText
                    tagListView.addView(tagItemView)
                }
                tagListView.isVisible = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
