package com.tormelin.ereader.core.kt

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import kotlin.math.roundToInt

/** This many dp in px. */
val Int.dp: Int
    @JvmName("dpToPx")
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** The same as [dp], in the call form some callers use. */
fun Int.getDp(): Int = dp

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** The share of the view's area that is on screen, 0 to 100 (0 when it is not shown). */
fun View.getVisibleAreaPercent(): Int {
    val area = width.toLong() * height
    if (!isShown || area <= 0) return 0
    val rect = Rect()
    if (!getGlobalVisibleRect(rect)) return 0
    return (rect.width().toLong() * rect.height() * 100 / area).toInt()
}
