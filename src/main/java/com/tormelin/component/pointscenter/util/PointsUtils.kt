/*
 * Helpers of the points center built on the application context: a night-mode check, the center's
 * private preferences file, short toasts and the screen diagonal in inches. A click extension also
 * drops rapid repeat clicks.
 */
package com.tormelin.component.pointscenter.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.tormelin.ereader.core.business.CDApplication
import kotlin.math.sqrt

object PointsUtils {

    fun isNightMode(): Boolean =
        CDApplication.CONTEXT.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES

    fun getPreferences(): SharedPreferences =
        CDApplication.CONTEXT.getSharedPreferences("cdc_pc_preferences", Context.MODE_PRIVATE)

    fun showToast(@StringRes resId: Int) {
        Toast.makeText(CDApplication.CONTEXT, resId, Toast.LENGTH_SHORT).show()
    }

    /** The screen's diagonal in inches. */
    fun getScreenInches(context: Context): Double {
        val metrics = context.resources.displayMetrics
        // Pixels divided by dots per inch give each side in inches; for example, 1080 px at 400
        // dpi is 2.7 in.
        val width = metrics.widthPixels / metrics.xdpi.toDouble()
        val height = metrics.heightPixels / metrics.ydpi.toDouble()
        return sqrt(width * width + height * height)
    }
}

/** Runs handler on a click, ignoring further clicks within debounceMillis of the last one handled. */
fun View.clickWithDebounce(debounceMillis: Long = 600L, handler: (View?) -> Unit) {
    // Each listener keeps its own value, and 0 means nothing has been handled yet, so the first
    // click always runs. With 600 ms, clicks at 1000 and 1400 ms run only the first, and one at
    // 1700 ms runs again.
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < debounceMillis) return@setOnClickListener
        lastClick = now
        handler(it)
    }
}
