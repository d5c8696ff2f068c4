/*
 * Drives the bookstore index tab against the stub server. It covers the three sections and their
 * books, the change-batch button, the 30-second guard on pull to refresh, the more links to the
 * book list and to the web page, and the error state when the server fails. Sections are read
 * straight from the list's adapter, and each test first waits until the third section's row is
 * bound.
 */
package com.tormelin.ereader.ui.fragment

import android.widget.TextView
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tormelin.ereader.base.NetResult
import com.tormelin.ereader.model.BookstoreIndexSection
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreIndexAdapter
import com.tormelin.ereader.viewmodel.BookstoreIndexViewModel
import com.tormelin.ereader.waitUntil
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class BookstoreIndexFragmentTest {
    /**
     * Started once per test instance. The failing flag set in the last test makes the server
     * answer with errors.
     */
    private val server = StubServer.ensureStarted()

    /**
     * getData!! fails the test if any position has no item, so every counted section is a filled
     * one.
     */
    private fun BookstoreIndexFragment.sections(): List<BookstoreIndexSection> =
        (list().adapter as BookstoreIndexAdapter).let { a -> (0 until a.itemCount).map { a.getData(it)!! } }

    private fun BookstoreIndexFragment.ids(section: Int) = sections()[section].bookList.map { it.bookId }

    private fun shownIndex(): BookstoreIndexFragment {
        val index = Bookstore().index
        // Waiting for position 2's holder as well as for three sections makes sure the rows exist
        // before tests click inside them.
        waitUntil { index.sections().size == 3 && index.list().findViewHolderForAdapterPosition(2) != null }
        return index
    }

    @Test
    fun indexTabShowsTheServersSections() {
        val index = shownIndex()
        assertEquals(listOf("Top picks", "Popular this week", "New arrivals"), index.sections().map { it.title })
        assertEquals(listOf("1007", "1008", "1009", "1010"), index.ids(1))
        assertTrue(texts(index.list().item(1)).containsAll(listOf("Popular this week", "The Clockmaker's Daughter")))
        // over the top banner the toolbar takes the index tab's start colour
        assertEquals(index.requireContext().getColor(R.color.bookstore_index_custom_toolbar_start_color), index.toolbarColor())
    }

    @Test
    fun changeBatchReplacesOneSectionsBooksWithUnshownOnes() {
        val index = shownIndex()
        index.list().item(1).findViewById<TextView>(R.id.changeBtn).performClick()
        // The first id turning into 1011 signals that the new batch has arrived. The section
        // showed 1007 to 1010 before, so none of the four new books repeat.
        waitUntil { index.ids(1)[0] == "1011" }
        assertEquals(listOf("1011", "1012", "1013", "1014"), index.ids(1))
    }

    @Test
    fun pullWithin30SecondsDoesNotReload() {
        val index = shownIndex()
        val layout = index.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val result = index.getViewModel(BookstoreIndexViewModel::class.java).getSectionBooksLiveData()
        val loaded = result.value
        // The first call does replace the live data's value. The second call comes right after it,
        // within 30 seconds, and must neither show the spinner nor load.
        BookstoreIndexFragment.refreshIfStale(index, layout)
        waitUntil { result.value !== loaded }
        val reloaded = result.value
        BookstoreIndexFragment.refreshIfStale(index, layout)
        assertFalse(layout.isRefreshing)
        // The pause and the final wait give a wrongly started reload time to land before the
        // identity check.
        Thread.sleep(300)
        waitUntil { true }
        assertSame(reloaded, result.value)
    }

    @Test
    fun actionLinksOpenTheBookListAndTheWebView() {
        val index = shownIndex()
        val activity = index.requireActivity()
        // The more button of section 1 opens the book list with the section's title as the title
        // extra.
        index.list().item(1).findViewById<TextView>(R.id.moreBtn).performClick()
        val listIntent = shadowOf(activity).nextStartedActivity
        assertEquals("Popular this week", listIntent.getStringExtra("title"))
        val bookList = Robolectric.buildActivity(BookListActivity::class.java, listIntent).setup().get()
        // The opened list fills from the stub server with 12 books.
        waitUntil { bookList.adapter.itemCount == 12 }
        assertEquals("Popular this week", bookList.findViewById<TextView>(R.id.titleView).text.toString())

        // The more link of section 2 leads to a web page instead, which CDWebViewActivity loads.
        index.list().item(2).findViewById<TextView>(R.id.moreBtn).performClick()
        val webIntent = shadowOf(activity).nextStartedActivity
        val web = Robolectric.buildActivity(CDWebViewActivity::class.java, webIntent).setup().get()
        assertEquals("https://www.example.com/bookstore/events", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun serverDownGivesTheErrorStateWithoutCrash() {
        server.failing = true
        val index = Bookstore().index
        val result = index.getViewModel(BookstoreIndexViewModel::class.java).getSectionBooksLiveData()
        // The test waits on the live data rather than on views, since a failing server never fills
        // the list.
        waitUntil { result.value is NetResult.Failure }
        assertFalse(index.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
        // No sections reach the adapter on failure.
        assertEquals(0, index.list().adapter!!.itemCount)
    }
}
