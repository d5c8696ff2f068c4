/*
 * Caches views by id in the holder, so a recycled item looks each view up once, and sets text,
 * visibility and clicks by id.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list item's holder that finds its views by id once and keeps them.
 */
class BaseRVViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    /**
     * The first call for an id uses findViewById; later calls hit the cache.
     */
    fun getView(@IdRes id: Int): View =
        views.get(id) ?: itemView.findViewById<View>(id).also { views.put(id, it) }

    /**
     * The view must be a TextView, else the cast throws.
     */
    fun setText(@IdRes id: Int, text: CharSequence?) {
        (getView(id) as TextView).text = text
    }

    fun setVisibility(@IdRes id: Int, visibility: Int) {
        getView(id).visibility = visibility
    }

    fun setOnClickListener(@IdRes id: Int, listener: View.OnClickListener) {
        getView(id).setOnClickListener(listener)
    }
}
