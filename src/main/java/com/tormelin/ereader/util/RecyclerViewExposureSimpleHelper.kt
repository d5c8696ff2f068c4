package com.tormelin.ereader.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

/**
 * Reports the items of [recyclerView] that come into view (at least [minVisiblePercent] % shown): after each scroll
 * comes to rest and after items are laid out. With [exposeOnResume] every visible item counts again when [owner]
 * resumes, and, on a pager's page, once the pager comes to rest. Stops at [release] or when [owner] is destroyed.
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

    // a pager resumes its page as it starts to scroll the page in, when nothing of it shows yet
    private var pager: ViewPager? = null
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_IDLE) postCheck()
        }
    }

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && exposeOnResume) {
            shown = emptySet()
            postCheck()
            if (pager == null) {
                pager = generateSequence(recyclerView.parent) { it.parent }.filterIsInstance<ViewPager>().firstOrNull()
                pager?.addOnPageChangeListener(pageListener)
            }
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
        pager?.removeOnPageChangeListener(pageListener)
    }
}
