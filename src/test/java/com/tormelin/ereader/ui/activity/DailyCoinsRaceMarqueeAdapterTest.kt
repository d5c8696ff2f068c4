/*
 * Checks one row of the daily coins race marquee: the adapter joins the entry's name and remark
 * with four spaces into contentView, and puts the time string into timeView.
 */
package com.tormelin.ereader.ui.activity

import android.widget.TextView
import com.tormelin.ereader.model.DailyCoinsBundleRaceInfo
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DailyCoinsRaceMarqueeAdapterTest {
    @Test
    fun rowShowsNameRemarkAndTime() {
        val adapter = DailyCoinsRaceMarqueeAdapter(RuntimeEnvironment.getApplication())
        // The first constructor argument is null here, and the row still builds with name, remark
        // and time.
        val row = adapter.generateMarqueeItemView(DailyCoinsBundleRaceInfo(null, "Ann", "got 50 coins", "2 min ago"))
        assertEquals("Ann    got 50 coins", row.findViewById<TextView>(R.id.contentView).text.toString())
        assertEquals("2 min ago", row.findViewById<TextView>(R.id.timeView).text.toString())
    }
}
