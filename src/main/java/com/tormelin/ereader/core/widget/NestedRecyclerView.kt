/*
 * Decides on each touch move whether the list takes the gesture: a mostly sideways drag beyond the
 * touch slop is left to the child.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A vertical list that leaves sideways drags to the horizontal lists inside it, so both scroll.
 */
class NestedRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Start of the gesture, set on each down; moves are measured from here, not from the previous
     * move.
     */
    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - downX)
                val dy = abs(e.y - downY)
                // Not intercepting leaves the drag to the child, e.g. dx 30 and dy 10 with a slop
                // of 24.
                if (dx > touchSlop && dx > dy) return false
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
