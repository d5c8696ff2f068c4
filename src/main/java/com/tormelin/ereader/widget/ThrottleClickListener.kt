package com.tormelin.ereader.widget

import android.os.SystemClock
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import java.util.concurrent.TimeUnit

/**
 * Item click listener that runs [action] for a click and drops every further click that comes within the throttle
 * window after it.
 */
class ThrottleClickListener(
    private val action: (adapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) -> Unit,
    throttleTime: Long,
    unit: TimeUnit
) : BaseQuickAdapter.OnItemClickListener {

    private val windowMillis = unit.toMillis(throttleTime)
    private var lastClickTime: Long? = null

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val now = SystemClock.elapsedRealtime()
        lastClickTime?.let { if (now - it < windowMillis) return }
        lastClickTime = now
        action(adapter, view, position)
    }
}
