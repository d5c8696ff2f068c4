/*
 * Drives the book-donation ranking screen under Robolectric against the stub server, with the demo
 * reader signed in before each test. The first test lets the adapter page in rows until its footer
 * turns into the no-more row, then checks the reader's own rank row and the rule dialog. The
 * second builds the activity that the last-week button starts and checks that the week's range
 * takes the place of the reader's row. Server answers reach the adapter from other threads, so
 * each check waits with waitUntil, which keeps running the main looper.
 */
package com.tormelin.component.pointscenter.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pointscenter.R
import com.tormelin.ereader.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookDonationRankingActivityTest {

    @Before
    fun setUp() {
        startSignedIn()
    }

    @Test
    fun thisWeekLoadsPagesUntilNoMoreWithMyRank() {
        val activity = launch(BookDonationRankingActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as BookDonationRankingAdapter
        // Page 1 holds five rows; its loading footer, once shown, asks for page 2, and scrolled to the end, for the
        // empty page 3, which ends the list with the no-more footer.
        waitUntil { adapter.dataList.size == 7 }
        list.scrollToPosition(7)
        val noMore = R.layout.cdc_pc_book_donation_ranking_list_item_no_more
        // Seven rows plus one footer make eight items; a footer at position 7 with the no-more
        // layout shows that the empty page 3 has been answered.
        waitUntil { adapter.itemCount == 8 && adapter.getItemViewType(7) == noMore }
        // Rows arrived, so the empty state stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyGroupView).visibility)
        // The signed-in reader is third: a medal instead of the number.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.myRankIconView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.myRankTextView).visibility)
        assertEquals("Donated 3 books", activity.findViewById<TextView>(R.id.myDescView).text.toString())

        // ShadowDialog keeps the most recent dialog shown, so this click must be what opened the
        // RankRuleDialog.
        activity.findViewById<View>(R.id.ruleQuestionView).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is RankRuleDialog)
    }

    @Test
    fun lastWeekShowsWholeRankingAndWeek() {
        val thisWeek = launch(BookDonationRankingActivity::class.java)
        thisWeek.findViewById<View>(R.id.lastWeekRankingBtn).performClick()
        // Robolectric only records the started intent; nextStartedActivity takes it from the
        // queue, and the next line builds the last-week screen from it.
        val intent = shadowOf(thisWeek).nextStartedActivity
        val activity = Robolectric.buildActivity(BookDonationRankingActivity::class.java, intent).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as BookDonationRankingAdapter
        waitUntil { adapter.dataList.isNotEmpty() }
        assertEquals(3, adapter.itemCount)
        // Last week's screen hides the reader's own rank row.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.myRankGroupView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lastWeekRangeView).visibility)
    }
}
