/*
 * Splits a horizontal gap of spacing pixels between neighbouring items. The first item gets half
 * the spacing on its right, the last gets half on its left, and each middle item gets half on both
 * sides. Adjacent items therefore end up spacing apart; for example, spacing 20 gives 10 + 10. A
 * list with one item, or with no adapter, gets no offsets.
 */
package com.tormelin.ereader.pay

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// 自定义Item间距
class SpacesItemDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position =
            parent.getChildAdapterPosition(view)
        // A missing adapter counts as one item, so no offsets are applied.
        val singleItem = (parent.adapter?.itemCount ?: 1) == 1
        if (singleItem) {
            return
        } else {
            when (position) {
                0 -> {
                    // Integer halving: an odd spacing of 5 gives 2 per side, so the gap is 4.
                    outRect.right = spacing / 2
                }
                // With a single item the method has already returned, so position 0 here is never
                // also the last item.
                parent.adapter?.itemCount?.minus(1) -> {
                    outRect.left = spacing / 2
                }
                else -> {
                    outRect.left = spacing / 2
                    outRect.right = spacing / 2
                }
            }
        }
    }
}
