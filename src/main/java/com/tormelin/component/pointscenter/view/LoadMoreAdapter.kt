package com.tormelin.component.pointscenter.view

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows followed by a footer: the loading layout, whose showing asks onLoadMoreListener for the next page, until
 * showNoMore swaps in the no-more layout. An empty list shows no footer.
 */
abstract class LoadMoreAdapter<T>(@LayoutRes rowLayout: Int) : RowAdapter<T>(rowLayout) {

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
