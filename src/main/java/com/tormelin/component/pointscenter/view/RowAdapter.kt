/*
 * Base for RecyclerView adapters whose rows all inflate one layout. The items live in rows,
 * subclasses fill each row in bindRow, and they may react to taps by overriding onRowClick.
 */
package com.tormelin.component.pointscenter.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/** A list of rows that all use one layout. */
abstract class RowAdapter<T>(@LayoutRes private val rowLayout: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var rows: ArrayList<T> = ArrayList()

    abstract fun bindRow(view: View, item: T, position: Int)

    override fun getItemCount() = rows.size

    /**
     * The layout id also serves as the view type, so onCreateViewHolder inflates viewType directly
     * into a bare anonymous holder.
     */
    override fun getItemViewType(position: Int) = rowLayout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindRow(holder.itemView, rows[position], position)
        // The listener is set again on every bind. It captures the bound position and looks the
        // item up in rows only when the row is tapped.
        holder.itemView.setOnClickListener { onRowClick(rows[position], position) }
    }

    open fun onRowClick(item: T, position: Int) {}

    /**
     * Glide ties the load to the view, so a new load on a recycled row replaces the earlier one; a
     * null url is passed to Glide unchanged.
     */
    protected fun loadImage(view: ImageView, url: String?) = Glide.with(view).load(url).into(view)
}
