/*
 * Shows one bookstore channel as a vertical list of sections and reports clicks and exposures to
 * analytics. doOnViewCreated reads the channel id from the arguments, then wires up the swipe
 * refresh, the adapter and its listener, the scroll listener and the exposure helper; it registers
 * the observer before starting the first load. Each successful result replaces the adapter's
 * sections. Scrolling adds up an offset that drives the toolbar color while the first section has
 * type 1. The resumed flag, set in onResume and cleared in onPause, gates toolbar updates, book
 * clicks and most exposure reports.
 */
package com.tormelin.ereader.ui.fragment

import android.animation.ArgbEvaluator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.base.Resource
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.getVisibleAreaPercent
import com.tormelin.ereader.core.widget.NestedRecyclerView
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreServerTabBookListPage
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreServerTabAdapter
import com.tormelin.ereader.util.NdAction
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.BookstoreServerTabViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhpan.bannerview.BannerViewPager

class BookstoreServerTabFragment : BaseBusFragment() {

    companion object {
        /**
         * Stores the id under "cid", the key doOnViewCreated reads; without it the id falls back
         * to -1000 and the fragment does no setup at all.
         */
        fun newInstance(cid: Int): BookstoreServerTabFragment {
            val fragment = BookstoreServerTabFragment()
            val args = Bundle()
            args.putInt("cid", cid)
            fragment.arguments = args
            return fragment
        }
    }

    private var pageListener: BookstoreFragment.PageListener? = null
    /**
     * Reset on every exposure pass: true only when that pass found a banner row showing a current
     * item. reportBookExposure reports nothing while it is false.
     */
    private var bannerExposed = false
    /**
     * Running sum of every dy passed to onScrolled, used as the list's vertical position in
     * pixels.
     */
    private var scrollOffset = 0
    /**
     * 130 dp converted to pixels; the color blend starts at a quarter of this and ends here.
     */
    private val maxScrollOffset = 130.getDp()

    /**
     * Starts at 0, so the first pull always reloads, because the current time minus 0 is far above
     * 30 s.
     */
    private var lastRefreshTime = 0L

    private val toolbarStartColor =
        ContextCompat.getColor(
            CDApplication.CONTEXT,
            com.tormelin.ereader3.pt.R.color.bookstore_server_tab_custom_toolbar_start_color
        )
    private val toolbarEndColor =
        ContextCompat.getColor(
            CDApplication.CONTEXT,
            com.tormelin.ereader3.pt.R.color.bookstore_server_tab_custom_toolbar_end_color
        )
    private val argbEvaluator = ArgbEvaluator()
    /**
     * Kept between calls, so onResume can resend the last computed color.
     */
    private var currentColor = toolbarEndColor
    private var resumed: Boolean = false

    /**
     * Stays null when the channel id is missing, which is why every use goes through ?.
     */
    private var adapter: BookstoreServerTabAdapter? = null

    fun setPageListener(listener: BookstoreFragment.PageListener) {
        this.pageListener = listener
    }

    private val viewModel: BookstoreServerTabViewModel by lazy {
        getViewModel(BookstoreServerTabViewModel::class.java)
    }

    private var channelId: Int = 0

    private var bookListPage = BookstoreServerTabBookListPage()

    private fun observeBookList() {
        // The refresh indicator is cleared on every emission, Loading and Error included, before
        // the resource is inspected.
        viewModel.bookList.observe(viewLifecycleOwner) { resource ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            when (resource) {
                is Resource.Loading -> {
                }

                is Resource.Success -> {
                    if (resource.data != null) {
                        bookListPage = resource.data
                        // Cache size is the section count, with a floor of 2: 5 sections give 5
                        // and 1 section gives 2. Section rows that scroll off stay bound instead
                        // of being rebound.
                        val viewCount = if (bookListPage.sectionList.size > 2) {
                            bookListPage.sectionList.size
                        } else {
                            2
                        }
                        requireView().findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView)
                            .setItemViewCacheSize(viewCount)
                        // A success with null data leaves the previous sections on screen.
                        adapter?.setNewData(bookListPage.sectionList)
                    }
                }

                is Resource.Error -> {
                }
            }
        }
    }

    private fun loadBookList() {
        // Shows the indicator; the observer in observeBookList hides it when the view model emits.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        viewModel.loadData(channelId)
    }

    /**
     * Gives true only when the adapter's first item has type 1. A null adapter, or any exception
     * while reading item 0, gives false.
     */
    private fun isFirstSectionBanner(): Boolean {
        return try {
            val sectionData = adapter?.getData(0)
            sectionData?.type == 1
        } catch (_: Exception) {
            false
        }
    }

    /**
     * With M = maxScrollOffset, for example 390 px: an offset up to M/4 (97) gives the start
     * color; 195 gives fraction 195*0.8/390 = 0.4; 389 gives about 0.8. So the blend never reaches
     * the end color while immersive. An offset of M or more, or a first section that is not type
     * 1, gives the end color with immersive false.
     */
    private fun updateToolbarColor() {
        try {
            var immersive = false
            if (isFirstSectionBanner()) {
                if (scrollOffset < maxScrollOffset) {
                    immersive = true
                    if (scrollOffset > maxScrollOffset / 4) {
                        val fraction = scrollOffset * 0.8f / maxScrollOffset.toFloat()
                        currentColor = argbEvaluator.evaluate(
                            fraction,
                            toolbarStartColor,
                            toolbarEndColor
                        ) as Int
                    } else {
                        currentColor = toolbarStartColor
                    }
                } else {
                    currentColor = toolbarEndColor
                }
            } else {
                currentColor = toolbarEndColor
            }
            // Updates computed while paused are not sent; onResume recomputes them and sends the
            // current state.
            if (resumed) {
                pageListener?.updateToolbar(immersive, currentColor)
            }
        } catch (_: Exception) {
        }
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Every scroll state change posts Unit on the "hideUserActivityAdFloatView" event.
            LiveEventBus.get<Any>("hideUserActivityAdFloatView").post(Unit)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollOffset += dy
            updateToolbarColor()
        }
    }

    /**
     * Takes the visible adapter positions from the exposure helper. A row holding a banner view
     * yields the banner's current book, and the last such row wins; other rows contribute their
     * tracked areas. The banner book is reported through reportBookExposure, and the other areas
     * go in one batch under event 30010000. Positions with no laid-out view are skipped.
     */
    private fun reportExposedItems(sections: ArrayList<Int>) {
        try {
            val exposureAreas = ArrayList<String>()
            var hasBanner = false
            var firstTopBook: BookstoreServerTabSectionBook? = null
            sections.forEach { position ->
                val view =
                    requireView().findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView).layoutManager?.findViewByPosition(
                        position
                    ) ?: return@forEach
                val bannerView = view.findViewById<BannerViewPager<BookstoreServerTabSectionBook>?>(
                    com.tormelin.ereader3.pt.R.id.bannerView
                )
                if (bannerView != null) {
                    // A banner with no data at its current index adds nothing and does not count
                    // as an exposed banner.
                    val topBook = bannerView.data.getOrNull(bannerView.currentItem) ?: return@forEach
                    hasBanner = true
                    firstTopBook = topBook
                    return@forEach
                } else {
                    val tracks = collectExposedTracks(view)
                    if (tracks.isNotEmpty()) {
                        exposureAreas.addAll(tracks)
                    }
                }
            }
            // Set before reportBookExposure runs, because that method checks it.
            bannerExposed = hasBanner
            firstTopBook?.let {
                reportBookExposure(it)
            }
            if (exposureAreas.isNotEmpty()) {
                SensorsDataHelper.reportCDExposure(
                    30010000L,
                    exposureAreas
                )
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Depth-first search. A view whose visible-area value is at least 7 and whose tag is a book
     * with a non-blank cdTrackPosition contributes that value, and its children are not searched.
     * Any other view passes the search to its children. So a tagged parent hides tagged children.
     * A null view gives an empty list.
     */
    private fun collectExposedTracks(view: View?): ArrayList<String> {
        val tracks = ArrayList<String>()
        if (view == null) {
            return tracks
        }
        val area = try {
            if (view.getVisibleAreaPercent() >= 7) {
                (view.getTag(com.tormelin.ereader3.pt.R.id.view_tag_bookstore_server_tab_item) as? BookstoreServerTabSectionBook)?.cdTrackPosition
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
        if (area.isNullOrBlank()) {
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    tracks.addAll(collectExposedTracks(view.getChildAt(i)))
                }
            }
        } else {
            tracks.add(area)
        }
        return tracks
    }

    private fun reportBookExposure(topBook: BookstoreServerTabSectionBook) {
        try {
            // Reports only while resumed, after a pass that saw the banner, and when the book has
            // a non-blank track position.
            if (!(resumed && bannerExposed && !topBook.cdTrackPosition.isNullOrBlank())) {
                return
            }
            SensorsDataHelper.reportCDExposure(
                30060100L,
                arrayListOf(topBook.cdTrackPosition!!)
            )
        } catch (_: Exception) {
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // -1000 marks a missing id; returning here leaves the adapter null and loads nothing.
        channelId = arguments?.getInt("cid", -1000) ?: -1000
        if (channelId == -1000) {
            return
        }
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            val currentTime = System.currentTimeMillis()
            // Only a pull that reloads starts the timer, so a pull more than 30 s after the last
            // reload reloads again.
            if (currentTime - lastRefreshTime > 30_000L) {
                loadBookList()
                lastRefreshTime = currentTime
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
        }
        // The first load below does not set lastRefreshTime, so a pull right after opening still
        // reloads.
        swipeRefreshLayout.isRefreshing = true

        adapter = BookstoreServerTabAdapter(this).apply {
            setListener(object : BookstoreServerTabAdapter.ItemListener {
                override fun onBookClick(
                    position: Int,
                    book: BookstoreServerTabSectionBook,
                    bookList: ArrayList<BookstoreServerTabSectionBook>
                ) {
                    // Clicks are ignored while the fragment is not resumed.
                    if (!resumed) {
                        return
                    }
                    //神策数据点击
                    SensorsDataHelper.reportCDClick(book.cdTrackPosition)
                    // An empty list opens a single book. Otherwise the whole list becomes banner
                    // items, opened at the clicked position.
                    if (bookList.isEmpty()) {
                        BookDetailActivity.start(
                            this@BookstoreServerTabFragment.context,
                            book.bookId,
                            book.coverUrl
                        )
                    } else {
                        val bannerItems = ArrayList<BookDetailBannerItem>()
                        bookList.forEach {
                            bannerItems.add(BookDetailBannerItem(it.bookId, it.coverUrl))
                        }
                        BookDetailActivity.startBanner(
                            this@BookstoreServerTabFragment.context,
                            bannerItems,
                            position
                        )
                    }
                }

                // Tries NdActionUtil.parseAction with the host activity first. When that yields an
                // action, the click is reported here only if the action has no track position of
                // its own. Otherwise an http link opens in the web view. Any other string is
                // parsed as a URL: actionid 9004 opens a book list, with channel defaulting to
                // "0", and 9002 opens a book by bookid. Other ids open nothing, but the click is
                // still reported.
                override fun onActionClick(action: String, trackPosition: String?) {
                    //神策数据点击
                    val ndAction = NdActionUtil.parseAction(getHostActivity(), action)
                    if (ndAction != null) {
                        if (ndAction.trackPosition.isNullOrBlank()) {
                            SensorsDataHelper.reportCDClick(trackPosition)
                        }
                    } else {
                        var trackTag = trackPosition
                        if (action.startsWith("http") || action.startsWith("https")) {
                            CDWebViewActivity.start(this@BookstoreServerTabFragment.context, action)
                        } else {
                            try {
                                val urlAction: NdAction? =
                                    NdActionUtil.parseUrl(action)
                                if (urlAction != null) {
                                    val actionTrackPosition = urlAction.trackPosition
                                    if (!actionTrackPosition.isNullOrBlank()) {
                                        // The parsed action's own track position, when not blank,
                                        // replaces the one passed in.
                                        trackTag = actionTrackPosition
                                    }
                                    val actionId =
                                        urlAction.params["actionid"] ?: ""
                                    if (actionId.equals("9004", ignoreCase = true)) {
                                        val title =
                                            urlAction.params["title"] ?: ""
                                        val id = urlAction.params["id"] ?: ""
                                        val type =
                                            urlAction.params["type"] ?: ""
                                        val channel =
                                            urlAction.params["channel"] ?: "0"
                                        BookListActivity.start(
                                            this@BookstoreServerTabFragment.context,
                                            title,
                                            id,
                                            type,
                                            channel
                                        )
                                    } else if (actionId.equals(
                                            "9002",
                                            ignoreCase = true
                                        )
                                    ) {
                                        BookDetailActivity.startById(
                                            this@BookstoreServerTabFragment.context,
                                            urlAction.params["bookid"] ?: ""
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                // A parse or start failure is only printed; the click report below
                                // still runs.
                                e.printStackTrace()
                            }
                        }
                        SensorsDataHelper.reportCDClick(trackTag)
                    }
                }

                // Adapter-reported exposures are forwarded only while resumed.
                override fun onExposure(position: String?, trackPositions: ArrayList<String?>?) {
                    if (!resumed) {
                        return
                    }
                    SensorsDataHelper.reportCDExposure(position, trackPositions)
                }

                override fun onBookExposed(
                    position: Int,
                    book: BookstoreServerTabSectionBook
                ) {
                    // Goes through the same gate, so banner page changes count only after an
                    // exposure pass has seen the banner.
                    reportBookExposure(book)
                }
            })
        }

        val recyclerView = requireView().findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(onScrollListener)
        RecyclerViewExposureHelper(
            requireView().findViewById<RecyclerView>(R.id.bookstoreRecyclerView),
            1,
            object : RecyclerViewExposureHelper.ExposureListener {
                override fun onExposed(visibleIndex: ArrayList<Int>) {
                    reportExposedItems(visibleIndex)
                }
            },
            this
        )

        // The observer is registered before the first load is started.
        observeBookList()
        loadBookList()
    }

    override fun onDestroyView() {
        // Detaches the fragment-level scroll listener from the view being destroyed.
        requireView().findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView)
            .removeOnScrollListener(onScrollListener)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Resends the toolbar state that was dropped while paused.
        updateToolbarColor()
    }

    override fun getLayoutResId(): Int {
        return com.tormelin.ereader3.pt.R.layout.fragment_bookstore_server_tab
    }
}
