/*
 * Shows a bookstore home page as a vertical list of sections in a RecyclerView, filled from
 * BookstoreIndexViewModel. refreshData asks the view model to refresh, and its section LiveData
 * flows through handleIndexResult into the adapter, while a second LiveData patches the books of
 * one section in place through updateSectionBooks. Scrolling updates an accumulated offset that
 * sets a toolbar color and style for the parent callback. Visible rows are walked for tagged books
 * and reported as exposures, and the resumed flag gates toolbar updates, book clicks and adapter
 * exposures.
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
import com.tormelin.ereader.base.NetResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.getVisibleAreaPercent
import com.tormelin.ereader.core.widget.NestedRecyclerView
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreIndexPage
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader.model.LocalBookstoreIndexRefreshData
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreIndexAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.BookstoreIndexViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.jeremyliao.liveeventbus.LiveEventBus

class BookstoreIndexFragment : BaseBusFragment() {

    /**
     * Receives toolbar updates, but only while the fragment is resumed.
     */
    private var callback: BookstoreFragment.Callback? = null

    /**
     * Running sum of every dy passed to onScrolled, so it tracks the list's vertical offset since
     * the listener was added rather than a value read from the view.
     */
    private var scrollY = 0

    /**
     * Time in milliseconds of the last pull that led to a refresh; 0 until the first one.
     */
    private var lastRefreshTime = 0L
    /**
     * True between onResume and onPause, and checked before toolbar callbacks, book clicks and
     * adapter exposure reports.
     */
    private var resumed = false
    private var adapter: BookstoreIndexAdapter? = null
    private val toolbarMaxHeight = 150.dp
    private val toolbarStartColor = ContextCompat.getColor(
        CDApplication.CONTEXT,
        com.tormelin.ereader3.pt.R.color.bookstore_index_custom_toolbar_start_color
    )
    private val toolbarEndColor = ContextCompat.getColor(
        CDApplication.CONTEXT,
        com.tormelin.ereader3.pt.R.color.bookstore_index_custom_toolbar_end_color
    )
    private val colorEvaluator = ArgbEvaluator()
    /**
     * Starts at the end color, which is also the color used once the list scrolls past
     * toolbarMaxHeight or the first section is not type 1.
     */
    private var currentToolbarColor = toolbarEndColor
    private val viewModel: BookstoreIndexViewModel by lazy {
        getViewModel(BookstoreIndexViewModel::class.java)
    }
    /**
     * An empty page until the first successful result, and read by onSerialClick for the current
     * book list string.
     */
    private var indexPage: BookstoreIndexPage = BookstoreIndexPage()

    fun setCallback(callback: BookstoreFragment.Callback?) {
        this.callback = callback
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Posts Unit on this LiveEventBus channel on every scroll state change, including when
            // scrolling stops.
            LiveEventBus
                .get<Any>("hideUserActivityAdFloatView")
                .post(Unit)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollY += dy
            updateToolbarColor()
        }
    }

    override fun getLayoutResId(): Int {
        return com.tormelin.ereader3.pt.R.layout.fragment_bookstore_index
    }

    override fun onDestroyView() {
        // Removes the listener before the view goes away, because it holds this fragment and
        // writes to scrollY.
        view?.findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView)!!.removeOnScrollListener(
            scrollListener
        )
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Toolbar updates made while paused are dropped, so the current color is sent again on
        // return.
        updateToolbarColor()
    }

    fun refreshData() {
        // Shows the spinner at once; handleIndexResult hides it when any result arrives.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = true
        getIndexViewModel().requestRefresh()
    }

    private fun isFirstSectionTypeOne(): Boolean {
        try {
            // Any exception while reading position 0 counts as false.
            val section = adapter?.getData(0)
            return section != null && section.type == 1
        } catch (e: Exception) {

        }
        return false
    }

    private fun updateToolbarColor() {
        try {
            val isBlackActionbar: Boolean
            // The gradient applies only when the first section is type 1 and the offset is still
            // under toolbarMaxHeight; otherwise the toolbar is not black and takes the end color.
            if (isFirstSectionTypeOne() && scrollY < toolbarMaxHeight) {
                isBlackActionbar = true
                // Up to a quarter of toolbarMaxHeight the start color holds. Past that the
                // fraction is 0.8 × scrollY / toolbarMaxHeight, so at half the height it is 0.4,
                // and just under the full height it nears 0.8. At the full height the color jumps
                // to the end color.
                if (scrollY > toolbarMaxHeight / 4) {
                    currentToolbarColor = colorEvaluator.evaluate(
                        0.8f * scrollY / toolbarMaxHeight, toolbarStartColor, toolbarEndColor
                    ) as Int
                } else {
                    currentToolbarColor = toolbarStartColor
                }
            } else {
                isBlackActionbar = false
                currentToolbarColor = toolbarEndColor
            }
            // While paused, the color is still computed but not sent.
            if (resumed) {
                callback?.onToolbarUpdate(isBlackActionbar, currentToolbarColor)
            }
        } catch (e: Exception) {

        }
    }

    private fun reportExposures(positions: ArrayList<Int>) {
        try {
            val list = ArrayList<String>()
            // Positions whose view is not laid out are skipped, and the loop goes on to the next.
            positions.forEach { position ->
                val view =
                    this.view?.findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView)!!.layoutManager?.findViewByPosition(
                        position
                    ) ?: return@forEach
                val tracks = collectTrackPositions(view)
                if (tracks.isNotEmpty()) {
                    list.addAll(tracks)
                }
            }
            if (list.isNotEmpty()) {
                // All track positions from this pass go out in a single exposure report.
                SensorsDataHelper.reportCDExposure(30010000L, list)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Walks a view tree depth first. A view that is at least 7 percent visible and tagged with a
     * book that has a non-blank cdTrackPosition adds that value, and its children are not visited.
     * Any other view, including one under 7 percent visible, is searched through its children.
     */
    private fun collectTrackPositions(view: View?): ArrayList<String> {
        val list = ArrayList<String>()
        view ?: return list
        val trackPosition = try {
            if (view.getVisibleAreaPercent() < 7) {
                ""
            } else {
                val bookBean =
                    view.getTag(com.tormelin.ereader3.pt.R.id.view_tag_bookstore_index_item) as? BookstoreIndexSectionBook
                bookBean?.cdTrackPosition ?: ""
            }
        } catch (e: Exception) {
            ""
        }
        if (trackPosition.isNullOrBlank()) {
            if (view is ViewGroup) {
                val childCount = view.childCount
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        list.addAll(collectTrackPositions(view.getChildAt(i)))
                    }
                }
            }
        } else {
            list.add(trackPosition)
        }
        return list
    }

    private fun observeViewModel() {
        // Both observers are bound to the view's lifecycle, so they stop when the view is
        // destroyed.
        getIndexViewModel().getSectionBooksLiveData()
            .observe(viewLifecycleOwner) { handleIndexResult(this, it) }
        getIndexViewModel().getRefreshDataLiveData()
            .observe(viewLifecycleOwner) { updateSectionBooks(this, it) }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val swipeRefreshLayout = this.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        // A pull goes through refreshIfStale, so pulls within 30 seconds of the last refresh do
        // nothing.
        swipeRefreshLayout.let {
            it.setOnRefreshListener {
                refreshIfStale(this, it)
            }
            it.isRefreshing = true
        }
        adapter = BookstoreIndexAdapter(this)
        adapter?.setOnItemActionListener(object : BookstoreIndexAdapter.Listener {
            override fun onBookClick(
                index: Int,
                book: BookstoreIndexSectionBook,
                assetList: ArrayList<BookstoreIndexSectionBook>
            ) {
                // Clicks made while the fragment is not resumed are ignored, so nothing is
                // reported or opened.
                if (!resumed) {
                    return
                }
                SensorsDataHelper.reportCDClick(book.cdTrackPosition)
                // With no asset list, only this book's detail opens. Otherwise every asset becomes
                // a banner item, and the detail opens at the clicked index.
                if (assetList.isEmpty()) {
                    BookDetailActivity.start(
                        context,
                        book.bookId,
                        book.coverUrl
                    )
                } else {
                    val list = ArrayList<BookDetailBannerItem>()
                    assetList.forEach {
                        list.add(BookDetailBannerItem(it.bookId, it.coverUrl))
                    }
                    BookDetailActivity.startBanner(context, list, index)
                }
            }

            override fun onSerialClick(sectionPosition: Int, order: Int) {
                // The view model gets the section position and order along with the current page's
                // book list string.
                getIndexViewModel().onSerialClick(
                    sectionPosition, order, indexPage.getCurrentBookListStr()
                )
                val map = HashMap<String, Any>()
                map["position"] = 30010101L
                // The reported index is sectionPosition + 1.
                map["index"] = sectionPosition + 1
                map["serial"] = order
                SensorsDataHelper.reportCDClick(map)
            }

            override fun onActionClick(action: String, position: String?) {
                var cdPosition: String? = ""
                // A parsed dynamic action ends the handling here. It reports the given position
                // only when its own trackPosition is blank.
                val ndAction = NdActionUtil.parseAction(getHostActivity(), action)
                if (ndAction != null) {// 动态指令action
                    if (ndAction.trackPosition.isNullOrBlank()) {
                        SensorsDataHelper.reportCDClick(position)
                    }
                    return
                }
                // Any action starting with http opens in the web view.
                if (action.startsWith("http") || action.startsWith("https")) {// http跳转
                    CDWebViewActivity.start(context, action)
                } else {
                    try {
                        val result = NdActionUtil.parseUrl(action)// nd action 跳转
                        if (result != null) {
                            cdPosition = result.trackPosition
                            // The actionid is compared in lowercase. 9004 opens a book list, with
                            // blanks for missing values and channel 0 by default, and 9002 opens a
                            // book detail by bookid. Other ids open nothing but are still
                            // reported.
                            when (result.params["actionid"]?.lowercase()) {
                                "9004" -> {
                                    BookListActivity.start(
                                        context,
                                        result.params["title"] ?: "",
                                        result.params["id"] ?: "",
                                        result.params["type"] ?: "",
                                        result.params["channel"] ?: "0"
                                    )
                                }

                                "9002" -> {
                                    BookDetailActivity.startById(context, result.params["bookid"] ?: "")
                                }

                                else -> {}
                            }
                        }
                    } catch (ex: Exception) {
                        // A parse failure is only printed, and the click is still reported with
                        // the given position.
                        ex.printStackTrace()
                    }
                }
                var track: String? = position
                // A non-blank track position from the parsed URL takes the place of the given
                // position.
                if (!cdPosition.isNullOrBlank()) {
                    track = cdPosition
                }
                SensorsDataHelper.reportCDClick(track)
            }

            override fun onExposure(position: String, trackPositions: ArrayList<String>) {
                // Adapter exposures made while the fragment is not resumed are dropped.
                if (!resumed) {
                    return
                }
                SensorsDataHelper.reportCDExposure(position, trackPositions)
            }
        })
        val recyclerView = this.view?.findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(scrollListener)
        // Positions the helper reports as exposed go to reportExposures, which finds the track
        // positions inside those rows.
        RecyclerViewExposureHelper(recyclerView, 1, object : RecyclerViewExposureHelper.ExposureListener {
            override fun onExposed(positions: ArrayList<Int>) {
                reportExposures(positions)
            }
        }, this)
        observeViewModel()

        // Starts the first load with the spinner already showing.
        refreshData()
    }

    private fun getIndexViewModel(): BookstoreIndexViewModel {
        return viewModel
    }

    companion object {
        fun newInstance(): BookstoreIndexFragment {
            return BookstoreIndexFragment()
        }

        /**
         * Replaces one section's books in place. It does nothing for a negative position, a
         * sectionType of -1, an empty or null list, a missing section, or a section whose type
         * differs from the one sent.
         */
        fun updateSectionBooks(
            fragment: BookstoreIndexFragment,
            data: LocalBookstoreIndexRefreshData
        ) {
            if (data.position < 0 || data.sectionType == -1) {
                return
            }
            val list = data.bookList
            if (list.isNullOrEmpty()) {
                return
            }
            val section = fragment.adapter?.getData(data.position) ?: return
            if (section.type != data.sectionType) {
                return
            }
            // The adapter's own section object is changed in place, and then only that row is
            // redrawn.
            section.bookList.clear()
            section.bookList.addAll(list)
            fragment.adapter?.notifyItemChanged(data.position)
        }

        /**
         * 处理书城首页请求结果
         */
        fun handleIndexResult(
            fragment: BookstoreIndexFragment,
            result: NetResult<*>
        ) {
            // The spinner is hidden for every result, whether failure, success or loading.
            fragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false
            when (result) {
                is NetResult.Failure -> {

                }

                is NetResult.Success -> {
                    val page = result.data as? BookstoreIndexPage
                    if (page != null) {
                        fragment.indexPage = page
                        val cacheSize =
                            if (fragment.indexPage.sectionList.size > 2) fragment.indexPage.sectionList.size else 2
                        fragment.view?.findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView)!!.setItemViewCacheSize(
                            cacheSize
                        )
                        // A success whose data is not a BookstoreIndexPage leaves the current page
                        // and list unchanged.
                        fragment.adapter?.setNewData(fragment.indexPage.sectionList)
                    }
                }

                is NetResult.Loading -> {

                }
            }
        }

        fun refreshIfStale(fragment: BookstoreIndexFragment, layout: SwipeRefreshLayout) {
            val now = System.currentTimeMillis()
            // lastRefreshTime is set only by a pull that refreshes. Pulls at 0s, 20s and 45s
            // refresh at 0s and 45s. Its initial 0 means the first pull always refreshes.
            if (now - fragment.lastRefreshTime > 30_000L) {
                fragment.refreshData()
                fragment.lastRefreshTime = now
            } else {
                // A pull that is too soon only stops the spinner that the pull started.
                layout.isRefreshing = false
            }
        }
    }
}
