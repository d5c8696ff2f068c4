package com.tormelin.ereader.core.widget.recyclerviewadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items of several kinds: each item's view type ([getViewType]) picks its layout ([getItemLayoutId]),
 * and [convert] binds it. With [stableIds], an item keeps its id (its hash) across changes of the list.
 */
abstract class BaseRVMultiViewTypeAdapter<T>(
    private val data: ArrayList<T>,
    stableIds: Boolean,
) : RecyclerView.Adapter<BaseRVViewHolder>() {

    protected lateinit var mContext: Context

    init {
        setHasStableIds(stableIds)
    }

    abstract fun getItemLayoutId(viewType: Int): Int

    abstract fun getViewType(position: Int, item: T): Int

    abstract fun convert(holder: BaseRVViewHolder, item: T?, position: Int, viewType: Int)

    /** Replaces the items (none for null) and redraws the list. */
    fun setNewData(list: List<T>?) {
        data.clear()
        if (list != null) data.addAll(list)
        notifyDataSetChanged()
    }

    fun getData(position: Int): T? = data.getOrNull(position)

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = getViewType(position, data[position])

    override fun getItemId(position: Int): Long = data[position].hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRVViewHolder {
        mContext = parent.context
        return BaseRVViewHolder(LayoutInflater.from(parent.context).inflate(getItemLayoutId(viewType), parent, false))
    }

    override fun onBindViewHolder(holder: BaseRVViewHolder, position: Int) {
        convert(holder, getData(position), position, holder.itemViewType)
    }
}
