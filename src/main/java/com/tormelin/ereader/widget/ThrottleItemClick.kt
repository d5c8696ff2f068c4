/*
 * Adds a one-call way to install a ThrottleClickListener as a BaseQuickAdapter's item click
 * handler, passing the action and an interval that defaults to 2000 milliseconds.
 */
package com.tormelin.ereader.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.concurrent.TimeUnit

fun <T, VH : BaseViewHolder> BaseQuickAdapter<T,VH>.setThrottledItemClick(
    action: (adapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) -> Unit,
    throttleTime: Long = 2000,
    unit: TimeUnit = TimeUnit.MILLISECONDS
) {
    this.setOnItemClickListener(ThrottleClickListener(action, throttleTime, unit))
}
