/*
 * Shows a titled list of books. start() puts the title and the list's id, type and channel into
 * the intent; on creation the page shows the intent's title at once, then fetches the list from
 * the server with those three values as request parameters and hands its books to the adapter.
 * Tapping a row opens that book's detail page with its id and cover.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookListPage
import com.tormelin.ereader.ui.adapter.BookstoreServerTabType4Adapter
import com.tormelin.ereader3.pt.R
import kotlinx.coroutines.launch

/** The titled list of books of a list id (action 9004), from the server. */
class BookListActivity : BaseActivity() {

    companion object {
        fun start(context: Context?, title: String, id: String, type: String, channel: String) {
            context ?: return
            context.startActivity(
                Intent(context, BookListActivity::class.java)
                    .putExtra("title", title).putExtra("id", id).putExtra("type", type).putExtra("channel", channel)
            )
        }
    }

    val adapter = BookstoreServerTabType4Adapter()

    override fun getLayoutResId(): Int = R.layout.activity_book_list

    override fun doOnCreated(savedInstanceState: Bundle?) {
        val titleView = findViewById<TextView>(R.id.titleView)
        titleView.text = intent.getStringExtra("title")
        // A null item makes the tap do nothing.
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { BookDetailActivity.start(this, it.bookId, it.coverUrl) }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.bookListRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        lifecycleScope.launch {
            // An extra missing from the intent maps to a null parameter value.
            val params = listOf("id", "type", "channel").associateWith { intent.getStringExtra(it) }
            val result = CDHttpClient.get<BookListPage>("bookstore/booklist", params)
            if (result is RequestResult.Success) {
                // The server's title is used only when the caller passed none or a blank one. A
                // failed request leaves the list empty and the title as passed.
                if (titleView.text.isNullOrBlank()) titleView.text = result.value.title
                adapter.setNewData(result.value.bookList)
            }
        }
    }
}
