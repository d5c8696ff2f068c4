/*
 * Tests that a throttled item click drops a second click that comes within the window, on any row,
 * and lets one through once the window has passed. laidOut gives it a real, laid-out list of rows
 * to click.
 */
package com.tormelin.ereader.widget

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.pay.VipTaskRulesAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A RecyclerView showing [adapter], measured and laid out so its rows exist. */
internal fun laidOut(adapter: RecyclerView.Adapter<*>): RecyclerView {
    val app = RuntimeEnvironment.getApplication()
    return RecyclerView(app).apply {
        layoutManager = LinearLayoutManager(app)
        this.adapter = adapter
        // Without an exact measure and layout, the LinearLayoutManager makes no rows and
        // getChildAt returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }
}

@RunWith(RobolectricTestRunner::class)
class ThrottleItemClickTest {
    @Test
    fun secondClickInsideWindowIsDropped() {
        val adapter = VipTaskRulesAdapter()
        adapter.setNewData(listOf("a", "b"))
        val clicks = ArrayList<Int>()
        adapter.setThrottledItemClick({ _, _, position -> clicks += position }, 1000)
        val rv = laidOut(adapter)
        rv.getChildAt(1).performClick()
        // Row 0 is dropped even though it is a different row from the first click: the window is
        // shared by all rows.
        rv.getChildAt(0).performClick()
        assertEquals(listOf(1), clicks)
        // Moves Robolectric's clock 1001 ms, just past the 1000 ms window, so the next click
        // counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001))
        rv.getChildAt(0).performClick()
        assertEquals(listOf(1, 0), clicks)
    }
}
