/*
 * Opens the book detail page from one book or from a list of banner items with a chosen position;
 * every entry point ends in startBanner, which puts the list and the position into the intent. On
 * creation the page picks its item, shows the book id through a string resource and loads the
 * cover with Coil, using the default cover icon while loading, on failure and when the URL is
 * null.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import coil.imageLoader
import coil.request.ImageRequest
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader3.pt.R

/** The book detail page: the book it is opened for, or the selected one of a list of books. */
class BookDetailActivity : BaseActivity() {

    companion object {
        private const val EXTRA_ITEMS = "items"
        private const val EXTRA_POSITION = "position"

        fun start(context: Context?, bookId: String?, coverUrl: String?) {
            startBanner(context, arrayListOf(BookDetailBannerItem(bookId, coverUrl)), 0)
        }

        /** Opens on [items]`[position]`. */
        fun startBanner(context: Context?, items: ArrayList<BookDetailBannerItem>, position: Int) {
            // A null context starts nothing.
            context ?: return
            context.startActivity(
                Intent(context, BookDetailActivity::class.java)
                    .putExtra(EXTRA_ITEMS, items)
                    .putExtra(EXTRA_POSITION, position)
            )
        }

        /**
         * Passes no cover, so the cover view shows the fallback icon.
         */
        fun startById(context: Context?, bookId: String) {
            start(context, bookId, null)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_book_detail

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun doOnCreated(savedInstanceState: Bundle?) {
        val items = intent.getSerializableExtra(EXTRA_ITEMS) as? ArrayList<BookDetailBannerItem>
        // A position outside the list falls back to the first item: position 3 of two items shows
        // item 0. A missing or empty list closes the page.
        val item = items?.getOrNull(intent.getIntExtra(EXTRA_POSITION, 0)) ?: items?.firstOrNull() ?: return finish()
        findViewById<TextView>(R.id.bookIdView).text = getString(R.string.bookstore_book_id, item.bookId)
        val coverView = findViewById<ImageView>(R.id.bookCoverView)
        imageLoader.enqueue(
            ImageRequest.Builder(this).data(item.coverUrl).target(coverView)
                .placeholder(R.drawable.default_book_cover_icon)
                .error(R.drawable.default_book_cover_icon)
                .fallback(R.drawable.default_book_cover_icon)
                .build()
        )
    }
}
