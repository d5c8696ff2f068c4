/*
 * Drives the bookstore's server channel tabs against the stub server. It covers the section types
 * in a channel, the tab and pager state after the page is recreated, and the toolbar colour as
 * tabs change. It also covers exposure reports once the pager settles or a section is rebound, the
 * release of a tab's view and observers when the pager drops it, and book clicks opening the
 * detail page. Each section row holds its own nested list, reached through inner, and the pager is
 * moved through Bookstore's openChannel, currentItem and settle.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.tabs.TabLayout
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader.trackedSensorsEvents
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.viewmodel.BookstoreIndexViewModel
import com.tormelin.ereader.viewmodel.BookstoreServerTabViewModel
import com.tormelin.ereader.waitUntil
import com.tormelin.ereader3.pt.R
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class BookstoreServerTabFragmentTest {
    /**
     * Starts the stub server before any test builds a page.
     */
    init {
        StubServer.ensureStarted()
    }

    /**
     * Each section row wraps its books in a nested RecyclerView; this returns the one in the given
     * section row.
     */
    private fun inner(tab: BookstoreServerTabFragment, section: Int): RecyclerView =
        tab.list().item(section).findViewById(R.id.bookListRecyclerView)

    @Test
    fun channelTabShowsEachSectionType() {
        val tab = Bookstore().openChannel(1)
        val banner = tab.list().item(0).findViewById<BannerViewPager<BookstoreServerTabSectionBook>>(R.id.bannerView)
        // The banner in section 0 holds three books, in the server's order.
        assertEquals(listOf("1001", "1003", "1009"), banner.data.map { it.bookId })
        assertEquals(tab.requireContext().getColor(R.color.bookstore_server_tab_custom_toolbar_start_color), tab.toolbarColor())
        assertEquals(5, inner(tab, 1).adapter!!.itemCount) // the header book and the grid of the rest
        assertEquals("More", tab.list().item(1).findViewById<TextView>(R.id.moreBtn).text.toString())
        // Section 2 is a grid of six books; the last test opens its item 1.
        assertEquals(6, inner(tab, 2).adapter!!.itemCount)
        val list = inner(tab, 3)
        // The nested list's rows may not be bound yet when the outer row is, so the test waits for
        // its first holder.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Midnight Café", list.item(0).findViewById<TextView>(R.id.bookNameView).text.toString())
        // texts reads the tag views from the flexbox in order.
        assertEquals(listOf("Romance", "Urban"), texts(list.item(0).findViewById<FlexboxLayout>(R.id.tagListView)))
    }

    @Test
    fun aRecreatedPageComesBackOnItsTabWithOneTabAChannelAndTheToolbarFollowsEachTab() {
        val before = Bookstore()
        before.openChannel(2)
        val bookstore = before.recreated()
        val tabs = bookstore.host.requireView().findViewById<TabLayout>(R.id.bookstoreTabLayout)
        lateinit var tab: BookstoreServerTabFragment
        waitUntil {
            // Until a resumed server tab exists, the wait returns false and tries again. Once one
            // exists, its first section must be bound as well.
            tab = bookstore.host.childFragmentManager.fragments.filterIsInstance<BookstoreServerTabFragment>()
                .firstOrNull { it.isResumed } ?: return@waitUntil false
            tab.list().findViewHolderForAdapterPosition(0) != null
        }
        // The recreated page comes back on pager item 2, the channel opened before recreation,
        // with that channel's banner.
        assertEquals(2, bookstore.pager.currentItem)
        assertEquals(listOf("1010", "1014", "1021"), tab.list().item(0).findViewById<BannerViewPager<BookstoreServerTabSectionBook>>(R.id.bannerView).data.map { it.bookId })
        assertEquals(listOf("Featured", "Romance", "Fantasy"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The colour is read through the tab but follows the page the pager shows: the server tab
        // colour here, and the index colour once item 0 is current.
        assertEquals(tab.requireContext().getColor(R.color.bookstore_server_tab_custom_toolbar_start_color), tab.toolbarColor())
        bookstore.pager.currentItem = 0
        waitUntil { bookstore.index.isResumed }
        assertEquals(tab.requireContext().getColor(R.color.bookstore_index_custom_toolbar_start_color), tab.toolbarColor())
    }

    @Test
    fun aChosenTabReportsTheBooksItShowsOnceThePagerSettles() {
        val bookstore = Bookstore()
        // The test waits for all three pager pages and for the index list's first rows before it
        // takes the event list.
        waitUntil { bookstore.pager.adapter!!.count == 3 && bookstore.index.list().childCount > 0 }
        val tracked = trackedSensorsEvents()
        fun exposed(section: String) = tracked.any {
            it.optString("event") == "CDExposure" && it.getJSONObject("properties").optString("section") == section
        }
        // Selecting the tab moves the pager; the exposure is awaited only after the pager settles.
        bookstore.host.requireView().findViewById<TabLayout>(R.id.bookstoreTabLayout).getTabAt(1)!!.select()
        bookstore.settle()
        waitUntil { exposed("1-2") }
        bookstore.pager.currentItem = 0
        bookstore.settle()
        // Returning to item 0 reports section "2".
        waitUntil { exposed("2") }
    }

    @Test
    fun aTabLetsGoOfItsViewWhenThePagerDropsIt() {
        val bookstore = Bookstore()
        val index = bookstore.index
        val tab = bookstore.openChannel(2)
        bookstore.settle()
        // After opening channel 2 and settling, the pager drops the index tab's view, and the
        // index view model's live data must then have no observers left.
        waitUntil { index.view == null }
        assertFalse(ViewModelProvider(index)[BookstoreIndexViewModel::class.java].getSectionBooksLiveData().hasObservers())
        bookstore.pager.currentItem = 0
        bookstore.settle()
        // Going back resumes the index and in turn drops the channel tab's view, along with its
        // bookList observers.
        waitUntil { index.isResumed && tab.view == null }
        assertFalse(ViewModelProvider(tab)[BookstoreServerTabViewModel::class.java].bookList.hasObservers())
    }

    @Test
    fun reboundSectionsReportEachBannerPageAndEachBookScrolledInOnce() {
        val bookstore = Bookstore()
        val tab = bookstore.openChannel(1)
        bookstore.settle()
        val tracked = trackedSensorsEvents()
        // A refresh binds the sections again, the banner's holder among them.
        tab.list().adapter!!.notifyDataSetChanged()
        waitUntil { tab.list().findViewHolderForAdapterPosition(0) != null }
        val banner = tab.list().item(0).findViewById<BannerViewPager<BookstoreServerTabSectionBook>>(R.id.bannerView)
        // Advancing the main looper clock by five seconds lets the banner move to its second page
        // without any swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil { banner.currentItem == 1 }
        fun reports(section: String, book: String) = tracked.count {
            it.optString("event") == "CDExposure" && it.getJSONObject("properties").let { p -> p.optString("section") == section && p.optString("bookId") == book }
        }
        // Scrolling section 1's nested list 2000 px sideways brings more books into view.
        inner(tab, 1).smoothScrollBy(2000, 0)
        bookstore.settle()
        waitUntil { reports("1-0", "1003") > 0 && reports("1-1", "1001") > 0 }
        // After the pause, both the banner page and the book must still be reported exactly once,
        // even though their section was bound twice.
        Thread.sleep(300)
        assertEquals(listOf(1, 1), listOf(reports("1-0", "1003"), reports("1-1", "1001")))
    }

    @Test
    fun bookClickOpensTheBookDetailOnThatBook() {
        val bookstore = Bookstore()
        val tab = bookstore.openChannel(1)
        val grid = inner(tab, 2)
        waitUntil { grid.findViewHolderForAdapterPosition(1) != null }
        // Item 1 of section 2's grid opens the detail page, which must show book 1009.
        grid.item(1).performClick()
        val intent = shadowOf(bookstore.activity).nextStartedActivity
        val detail = Robolectric.buildActivity(BookDetailActivity::class.java, intent).setup().get()
        assertEquals("Book 1009", detail.findViewById<TextView>(R.id.bookIdView).text.toString())
    }
}
