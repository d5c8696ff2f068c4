package com.tormelin.component.pointscenter.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.model.Book
import com.tormelin.component.pointscenter.model.Event
import com.tormelin.component.pointscenter.model.Medal
import com.tormelin.component.pointscenter.model.RankItem

/** A list of rows that all use one layout. */
abstract class RowAdapter<T>(@LayoutRes private val rowLayout: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var rows: ArrayList<T> = ArrayList()

    abstract fun bindRow(view: View, item: T, position: Int)

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rowLayout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindRow(holder.itemView, rows[position], position)
        holder.itemView.setOnClickListener { onRowClick(rows[position], position) }
    }

    open fun onRowClick(item: T, position: Int) {}

    protected fun loadImage(view: ImageView, url: String?) = Glide.with(view).load(url).into(view)
}

/**
 * Rows followed by a footer: the loading layout, whose showing asks onLoadMoreListener for the next page, until
 * showNoMore swaps in the no-more layout. An empty list shows no footer.
 */
abstract class LoadMoreAdapter<T>(protected val context: Context, @LayoutRes rowLayout: Int) : RowAdapter<T>(rowLayout) {

    /** Called with whether the list is empty when the loading footer shows. */
    var onLoadMoreListener: ((Boolean) -> Unit)? = null

    val dataList: List<T> get() = rows

    private var loadingLayout = 0
    private var noMoreLayout = 0
    private var noMore = false

    private val footerLayout get() = if (noMore) noMoreLayout else loadingLayout

    fun setLoadingLayout(@LayoutRes layout: Int) {
        loadingLayout = layout
    }

    fun setNoMoreLayout(@LayoutRes layout: Int) {
        noMoreLayout = layout
    }

    /** Replaces the rows; the footer goes back to loading. */
    open fun setData(list: List<T>) {
        rows = ArrayList(list)
        noMore = false
        notifyDataSetChanged()
    }

    fun addData(list: List<T>) {
        rows.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() = setData(emptyList())

    fun showNoMore() {
        noMore = true
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size + if (rows.isNotEmpty() && footerLayout != 0) 1 else 0

    override fun getItemViewType(position: Int) = if (position < rows.size) super.getItemViewType(position) else footerLayout

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < rows.size) {
            super.onBindViewHolder(holder, position)
        } else if (!noMore) {
            // After the layout pass: a page that arrives at once must not change the list while it is laid out.
            holder.itemView.post { onLoadMoreListener?.invoke(rows.isEmpty()) }
        }
    }
}

class BookListAdapter : RowAdapter<Book>(R.layout.cdc_pc_list_item_book) {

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

class MedalListAdapter : RowAdapter<Medal>(R.layout.cdc_pc_list_item_medal) {

    var medals: ArrayList<Medal> by this::rows
    var medalClickListener: OnMedalClickListener? = null

    override fun onRowClick(item: Medal, position: Int) {
        medalClickListener?.onMedalClick(item, position)
    }

    override fun bindRow(view: View, item: Medal, position: Int) {
        loadImage(view.findViewById(R.id.medalIconView), item.iconUrl)
        view.findViewById<TextView>(R.id.medalNameView).text = item.name
        view.alpha = if (item.obtained) 1f else 0.4f
    }

    interface OnMedalClickListener {
        fun onMedalClick(medal: Medal, position: Int)
    }
}

class BookDonationRankingAdapter(context: Context) :
    LoadMoreAdapter<RankItem>(context, R.layout.cdc_pc_list_item_book_donation_ranking) {

    /** The rows come as the whole list loaded so far: a list that did not grow means the last page was passed. */
    override fun setData(list: List<RankItem>) {
        val grown = list.size > dataList.size
        super.setData(list)
        if (!grown) showNoMore()
    }

    override fun bindRow(view: View, item: RankItem, position: Int) {
        view.findViewById<TextView>(R.id.rowRankView).text = item.rankNum
        loadImage(view.findViewById(R.id.rowHeadView), item.userIcon)
        view.findViewById<TextView>(R.id.rowNameView).text = item.nickname
        view.findViewById<TextView>(R.id.rowDescView).text = item.donateCount
        view.findViewById<TextView>(R.id.rowEnergyView).text = item.energy
    }
}

class EventsAdapter(context: Context) : LoadMoreAdapter<Event?>(context, R.layout.cdc_pc_list_item_event) {

    override fun bindRow(view: View, item: Event?, position: Int) {
        view.findViewById<TextView>(R.id.eventContentView).text = item?.content
        view.findViewById<TextView>(R.id.eventTimeView).text = item?.time
    }
}
