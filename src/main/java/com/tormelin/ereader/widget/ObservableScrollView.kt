/*
 * Turns ScrollView's position callbacks into two events. A direction event fires only when the
 * vertical direction flips. A state event fires only when the state moves between settling and
 * idle. Every move sets settling and re-arms the 100 ms idle check, so idle is reported once,
 * after the last move.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A ScrollView that reports scroll direction changes and when scrolling comes to rest (state 0, as RecyclerView's). */
class ObservableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    interface OnScrollListener {
        fun onScrollDirectionChanged(view: ObservableScrollView, isDown: Boolean, deltaX: Int, deltaY: Int, x: Int, y: Int)

        fun onScrollChanged(view: ObservableScrollView, scrollState: Int)
    }

    private var listener: OnScrollListener? = null
    /**
     * Null until the first move, so the first move always reports its direction.
     */
    private var isDown: Boolean? = null
    private var scrollState = SCROLL_STATE_IDLE
    private val idleCheck = Runnable { setScrollState(SCROLL_STATE_IDLE) }

    fun setOnScrollListener(listener: OnScrollListener?) {
        this.listener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        // Uses vertical movement only; a move with an unchanged y, such as a horizontal one,
        // counts as not down.
        val down = y > oldY
        if (down != isDown) {
            isDown = down
            // The deltas are for this one move, for example deltaY 15 when y goes from 40 to 55.
            listener?.onScrollDirectionChanged(this, down, x - oldX, y - oldY, x, y)
        }
        setScrollState(SCROLL_STATE_SETTLING)
        // Rest is a scroll position that has not changed for 100 ms.
        removeCallbacks(idleCheck)
        postDelayed(idleCheck, 100)
    }

    private fun setScrollState(state: Int) {
        // Many settling calls during a fling notify the listener only once.
        if (state == scrollState) return
        scrollState = state
        listener?.onScrollChanged(this, state)
    }

    companion object {
        const val SCROLL_STATE_IDLE = 0
        const val SCROLL_STATE_SETTLING = 2
    }
}
