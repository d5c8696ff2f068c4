package com.tormelin.ereader.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the items of [recyclerView] that come into view (at least [minVisiblePercent] % shown): after each scroll
 * comes to rest and after items are laid out. With [exposeOnResume] every visible item counts again when [owner]
 * resumes. Stops at [release] or when [owner] is destroyed.
 */
class RecyclerViewExposureSimpleHelper(
    private val recyclerView: RecyclerView,
    private val minVisiblePercent: Int,
    private val listener: ExposureListener,
    private val owner: LifecycleOwner,
    private val exposeOnResume: Boolean,
) {
    interface ExposureListener {
        fun onExpose(positions: ArrayList<Int>)
    }

    private var shown = emptySet<Int>()
    private var checkPosted = false

    private val check = Runnable {
        checkPosted = false
        val visible = RecyclerViewHelper.getVisiblePositions(recyclerView, minVisiblePercent)
        val fresh = ArrayList(visible.filter { it !in shown })
        shown = visible.toSet()
        if (fresh.isNotEmpty()) listener.onExpose(fresh)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) postCheck()
        }
    }

    private val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) postCheck()
        }

        override fun onChildViewDetachedFromWindow(view: View) {}
    }

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && exposeOnResume) {
            shown = emptySet()
            postCheck()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            release()
        }
    }

    init {
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnChildAttachStateChangeListener(attachListener)
        owner.lifecycle.addObserver(lifecycleObserver)
    }

    private fun postCheck() {
        if (checkPosted) return
        checkPosted = true
        recyclerView.post(check)
    }

    fun release() {
        recyclerView.removeCallbacks(check)
        checkPosted = false
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.removeOnChildAttachStateChangeListener(attachListener)
        owner.lifecycle.removeObserver(lifecycleObserver)
    }
}
