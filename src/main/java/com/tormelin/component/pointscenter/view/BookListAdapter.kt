/*
 * Lists donated books with cover, name and copy count, and passes row clicks with their position
 * to bookClickListener.
 */
package com.tormelin.component.pointscenter.view

import android.view.View
import android.widget.TextView
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.model.Book

class BookListAdapter : RowAdapter<Book>(R.layout.cdc_pc_list_item_book) {

    /**
     * Delegates to the inherited rows, so reading or setting books reads or sets what the adapter
     * binds.
     */
    var books: ArrayList<Book> by this::rows
    var bookClickListener: OnBookClickListener? = null

    override fun onRowClick(item: Book, position: Int) {
        bookClickListener?.onBookClick(item, position)
    }

    override fun bindRow(view: View, item: Book, position: Int) {
        loadImage(view.findViewById(R.id.bookCoverView), item.coverUrl)
        view.findViewById<TextView>(R.id.bookNameView).text = item.name
        view.findViewById<TextView>(R.id.bookCountView).text =
            view.context.getString(R.string.cdc_pc_donated_copies_placeholder, "${item.userDonateCount}")
    }

    interface OnBookClickListener {
        fun onBookClick(book: Book, position: Int)
    }
}
