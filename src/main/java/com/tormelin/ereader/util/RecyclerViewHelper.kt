package com.tormelin.ereader.util

import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.kt.getVisibleAreaPercent

object RecyclerViewHelper {

    /** The adapter positions of the items of [recyclerView] showing at least [minVisiblePercent] % of themselves. */
    fun getVisiblePositions(recyclerView: RecyclerView, minVisiblePercent: Int = 1): List<Int> =
        (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
            .filter { it.getVisibleAreaPercent() >= minVisiblePercent }
            .map { recyclerView.getChildAdapterPosition(it) }
            .filter { it != RecyclerView.NO_POSITION }
            .sorted()
}
