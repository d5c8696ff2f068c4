package com.tormelin.ereader.util

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/** Reports the items of a page's list that come into view, and all visible ones again each time the page resumes. */
class RecyclerViewExposureHelper(
    recyclerView: RecyclerView,
    minVisiblePercent: Int,
    listener: ExposureListener,
    owner: LifecycleOwner,
) {
    interface ExposureListener {
        fun onExposed(visibleIndex: ArrayList<Int>)
    }

    init {
        RecyclerViewExposureSimpleHelper(recyclerView, minVisiblePercent, object : RecyclerViewExposureSimpleHelper.ExposureListener {
            override fun onExpose(positions: ArrayList<Int>) = listener.onExposed(positions)
        }, owner, true)
    }
}
