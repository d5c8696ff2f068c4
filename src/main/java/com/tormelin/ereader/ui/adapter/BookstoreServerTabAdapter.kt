/*
 * Binds the bookstore tab's list of server sections, picking one of four layouts from each
 * section's type: an auto-playing banner, a horizontal grid led by a header book, a three-column
 * grid, and a vertical list. Each setup method builds a nested adapter over the section's books
 * and routes clicks back through the single ItemListener, passing the book, its index in the
 * section's book list and that whole list. Banner page changes report one book at a time. Type 2
 * lists report visible positions through an exposure helper that is kept both in a view tag and in
 * exposureHelpers until the adapter is detached.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.widget.recyclerviewadapter.BaseRVMultiViewTypeAdapter
import com.tormelin.ereader.core.widget.recyclerviewadapter.BaseRVViewHolder
import com.tormelin.ereader.model.BookstoreServerTabSection
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.pt.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.indicator.DrawableIndicator

class BookstoreServerTabAdapter(private val lifecycleOwner: LifecycleOwner) : BaseRVMultiViewTypeAdapter<BookstoreServerTabSection>(ArrayList(), false) {

    /**
     * Holds every exposure helper created by type 2 bindings; a rebinding removes the helper it
     * replaces, and onDetachedFromRecyclerView releases all that remain.
     */
    private val exposureHelpers: ArrayList<RecyclerViewExposureSimpleHelper> = ArrayList()

    /**
     * Read at the moment each click or exposure happens rather than captured at bind time, so a
     * later setListener also applies to rows that are already bound.
     */
    private var listener: ItemListener? = null

    interface ItemListener {
        /**
         * Called for the banner's newly selected page, with that page's index in the section's
         * book list.
         */
        fun onBookExposed(position: Int, book: BookstoreServerTabSectionBook)

        /**
         * For every section type, position is the book's index in bookList, so the receiver can
         * use it as an index into that list.
         */
        fun onBookClick(
            position: Int,
            book: BookstoreServerTabSectionBook,
            bookList: ArrayList<BookstoreServerTabSectionBook>
        )

        /**
         * Receives the section's moreLink and the section's track position.
         */
        fun onActionClick(action: String, trackPosition: String?)

        /**
         * Receives the section's track position and the track positions of the books that became
         * visible, in the order the helper reported them; null entries are kept.
         */
        fun onExposure(position: String?, trackPositions: ArrayList<String?>?)
    }

    fun setListener(listener: ItemListener?) {
        this.listener = listener
    }

    /**
     * Types outside 1 to 4 get an empty layout, and convert binds nothing for them.
     */
    override fun getItemLayoutId(viewType: Int) : Int{
        return when(viewType){
            1 -> R.layout.bookstore_server_tab_item_type_1
            2 -> R.layout.bookstore_server_tab_item_type_2
            3 -> R.layout.bookstore_server_tab_item_type_3
            4 -> R.layout.bookstore_server_tab_item_type_4
            else -> R.layout.recyclerview_list_item_type_empty
        }
    }

    override fun getViewType(position: Int, section: BookstoreServerTabSection): Int {
        return section.type
    }

    /**
     * A null section leaves the row unbound. An exception thrown by any setup method is swallowed,
     * so a malformed section can leave its row only partly filled in, with nothing reported.
     */
    override fun convert(holder: BaseRVViewHolder, section: BookstoreServerTabSection?, position: Int, viewType: Int) {
        section ?: return

        when(viewType){
            1 -> {
                try {
                    setupType1Data(holder, section)
                }catch (ignore: Exception){
                }
            }
            2 -> {
                try {
                    setupType2Data(holder, section)
                }catch (ignore: Exception){
                }
            }
            3 -> {
                try {
                    setupType3Data(holder, section)
                }catch (ignore: Exception){
                }
            }
            4 -> {
                try {
                    setupType4Data(holder, section)
                }catch (ignore: Exception){
                }
            }
        }
    }

    /**
     * The adapter, lifecycle, callback and playback settings are all applied before create, which
     * receives the book list.
     */
    private fun setupType1Data(holder: BaseRVViewHolder, section: BookstoreServerTabSection){
        val indicatorView = holder.getView(R.id.indicatorView) as DrawableIndicator
        indicatorView.setIndicatorGap(5.getDp()) // 设置指示器之间的间隙
        indicatorView.setIndicatorDrawable(R.drawable.bookstore_server_tab_item_type_1_indicator_normal, R.drawable.bookstore_server_tab_item_type_1_indicator_selected)

        val adapter = BookstoreServerTabType1Adapter()

        val bannerViewPager = holder.getView(R.id.bannerView) as BannerViewPager<BookstoreServerTabSectionBook>
        bannerViewPager.setAdapter(adapter)
        // Ties the banner's auto-play to the owner's lifecycle.
        bannerViewPager.setLifecycleRegistry(lifecycleOwner.lifecycle)
        // The callback of this banner's last binding is unregistered first, so each page change reports only the
        // section bound now.
        (bannerViewPager.getTag(R.id.view_tag_bookstore_banner_callback) as? ViewPager2.OnPageChangeCallback)?.let {
            bannerViewPager.unregisterOnPageChangeCallback(it)
        }
        val pageChangeCallback = object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                // getOrNull ignores a selected position that has no matching book.
                val book = section.bookList.getOrNull(position)?:return

                listener?.onBookExposed(position, book)
            }
        }
        bannerViewPager.registerOnPageChangeCallback(pageChangeCallback)
        // The callback is stored on the view so the next binding of this recycled holder can find
        // and unregister it.
        bannerViewPager.setTag(R.id.view_tag_bookstore_banner_callback, pageChangeCallback)
        bannerViewPager.setAutoPlay(true)
        bannerViewPager.setCanLoop(true)
        bannerViewPager.setInterval(5000)
        // Stops parent views from intercepting the down event, so horizontal swipes stay with the
        // banner even when it sits inside the outer list.
        bannerViewPager.disallowParentInterceptDownEvent(true)
        // The click is resolved against section.bookList, so the reported position is the book's
        // index in that list.
        bannerViewPager.setOnPageClickListener { _, position -> onBannerItemClick(section, this, position) }
        bannerViewPager.setIndicatorView(indicatorView)
        bannerViewPager.create(section.bookList)
        bannerViewPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
    }

    private fun setupType2Data(holder: BaseRVViewHolder, section: BookstoreServerTabSection){
        holder.setText(R.id.titleView, section.title)

        // The button is shown only when both the label and the link are non-blank. INVISIBLE keeps
        // the button's space in the layout, so the title does not shift.
        if (section.moreText.isNullOrBlank() || section.moreLink.isNullOrBlank()){
            holder.setVisibility(R.id.moreBtn, View.INVISIBLE)
        }else{
            holder.setVisibility(R.id.moreBtn, View.VISIBLE)
            holder.setText(R.id.moreBtn, section.moreText)
            holder.setOnClickListener(R.id.moreBtn, onHeaderMoreClick(section, this))
        }

        val headerAdapter = BookstoreServerTabType2HeaderAdapter()
        headerAdapter.setOnItemClickListener(onType2HeaderItemClick(headerAdapter, this, section))
        val headerBooks = ArrayList<BookstoreServerTabSectionBook>()

        // Only the first book becomes the header. For an empty bookList, both the header and the
        // grid stay empty.
        section.bookList.getOrNull(0)?.let { book ->
            headerBooks.add(book)
        }

        headerAdapter.setNewData(headerBooks)

        val gridAdapter = BookstoreServerTabType2Adapter()
        gridAdapter.setOnItemClickListener(onType2ItemClick( gridAdapter,this, headerBooks, section))

        // The grid shows every book after the first. For example, with five books, the header
        // shows book 0 and the grid shows books 1 to 4.
        gridAdapter.setNewData(
            if (section.bookList.size > 1){
                section.bookList.subList(1, section.bookList.size)
            }else{
                ArrayList()
            }
        )

        // In a horizontal grid, the span count is the number of rows.
        val manager = GridLayoutManager(mContext, 2, RecyclerView.HORIZONTAL, false)
        // The header book takes both rows of the horizontal grid
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Position 0 of the concatenated list is the header book. For example, with five
                // books, book 0 fills both rows of the first column, and books 1 to 4 fill two
                // further columns of two.
                return if (position == 0) 2 else 1
            }
        }

        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView

        // The header adapter comes first, so concatenated positions line up with bookList indices:
        // position 0 is book 0 and position k is book k.
        recyclerView.adapter = ConcatAdapter(
            headerAdapter,
            gridAdapter,
        )
        recyclerView.layoutManager = manager

        // The helper of this list view's last binding is released first, so a rebinding (every refresh) does not
        // report each exposure once more.
        (recyclerView.getTag(R.id.view_tag_bookstore_exposure_helper) as? RecyclerViewExposureSimpleHelper)?.let {
            it.release()
            exposureHelpers.remove(it)
        }
        val exposureHelper = RecyclerViewExposureSimpleHelper(
            recyclerView,
            10,
            object : RecyclerViewExposureSimpleHelper.ExposureListener{
                // Relies on the concatenated positions matching bookList indices. Positions with
                // no matching book are skipped, and any exception is swallowed without reporting.
                override fun onExpose(positions: ArrayList<Int>) {
                    if (listener != null){
                        try {
                            val list: ArrayList<String?> = ArrayList()
                            for (position in positions){
                                val book = section.bookList.getOrNull(position) ?: continue
                                list.add(
                                    book.cdTrackPosition
                                )
                            }
                            listener?.onExposure(
                                section.cdTrackPosition,
                                list
                            )
                        }catch (ignore: Exception){
                        }
                    }
                }

            },
            lifecycleOwner,
            false
        )
        // The live helpers stay in this list until `onDetachedFromRecyclerView` releases them.
        recyclerView.setTag(R.id.view_tag_bookstore_exposure_helper, exposureHelper)
        exposureHelpers.add(exposureHelper)
    }

    private fun setupType3Data(holder: BaseRVViewHolder, section: BookstoreServerTabSection){
        holder.setText(R.id.titleView, section.title)

        if (section.moreText.isNullOrBlank() || section.moreLink.isNullOrBlank()){
            holder.setVisibility(R.id.moreBtn, View.INVISIBLE)
        }else{
            holder.setVisibility(R.id.moreBtn, View.VISIBLE)
            holder.setText(R.id.moreBtn, section.moreText)
            holder.setOnClickListener(R.id.moreBtn, onMoreClick(section, this))
        }

        val adapter = BookstoreServerTabType3Adapter()
        adapter.setOnItemClickListener(onType3ItemClick(adapter,this, section))

        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView

        recyclerView.adapter = adapter
        // Books are laid out three per row.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3, RecyclerView.VERTICAL, false)

        // The adapter is filled with the whole book list, so its item positions equal bookList
        // indices.
        adapter.setNewData(section.bookList)
    }

    private fun setupType4Data(holder: BaseRVViewHolder, section: BookstoreServerTabSection){
        holder.setText(R.id.titleView, section.title)

        val adapter = BookstoreServerTabType4Adapter()
        adapter.setOnItemClickListener(onType4ItemClick(adapter,this, section ))

        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView

        recyclerView.adapter = adapter
        // Books are stacked one per row.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)

        adapter.setNewData(section.bookList)
    }

    /**
     * Releases every helper still held, so none outlives this adapter's attachment to its
     * RecyclerView. Exceptions during release are swallowed.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        try {
            for (exposureHelper in exposureHelpers){
                exposureHelper.release()
            }
        }catch (ignore: Exception){
        }
    }

    companion object{
        /**
         * The companion builders take the tab adapter explicitly and read its listener only when a
         * click happens.
         */
        private fun onType4ItemClick(
            adapter: BookstoreServerTabType4Adapter,
            tabAdapter: BookstoreServerTabAdapter,
            section: BookstoreServerTabSection,
        ): BaseQuickAdapter.OnItemClickListener {
            return BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val book = adapter.getItem(position)?:return@OnItemClickListener

                tabAdapter.listener?.onBookClick(position, book, section.bookList)
            }
        }

        private fun onBannerItemClick(
            section: BookstoreServerTabSection,
            tabAdapter: BookstoreServerTabAdapter,
            position: Int,
        ) {
            // getOrNull turns a page position with no matching book into a no-op.
            val book = section.bookList.getOrNull(position)?:return

            tabAdapter.listener?.onBookClick(position, book, section.bookList)
        }

        private fun onType3ItemClick(
            adapter: BookstoreServerTabType3Adapter,
            tabAdapter: BookstoreServerTabAdapter,
            section: BookstoreServerTabSection,
        ): BaseQuickAdapter.OnItemClickListener {
            return BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val book = adapter.getItem(position)?:return@OnItemClickListener

                tabAdapter.listener?.onBookClick(position, book, section.bookList)
            }
        }

        private fun onType2ItemClick(
            adapter: BookstoreServerTabType2Adapter,
            tabAdapter: BookstoreServerTabAdapter,
            headerBooks: ArrayList<BookstoreServerTabSectionBook>,
            section: BookstoreServerTabSection,
        ): BaseQuickAdapter.OnItemClickListener {
            return BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val book = adapter.getItem(position)?:return@OnItemClickListener

                // The grid adapter starts at book 1, so adding headerBooks.size converts grid
                // positions back to bookList indices. For example, grid position 2 becomes index
                // 3. headerBooks is the same list shown by the header adapter, so this offset is 1
                // whenever the grid has any items.
                tabAdapter.listener?.onBookClick(position + headerBooks.size, book, section.bookList)
            }
        }

        private fun onType2HeaderItemClick(
            adapter: BookstoreServerTabType2HeaderAdapter,
            tabAdapter: BookstoreServerTabAdapter,
            section: BookstoreServerTabSection,
        ): BaseQuickAdapter.OnItemClickListener {
            return BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val book = adapter.getItem(position)?:return@OnItemClickListener

                // The header adapter holds only book 0, so the position passed on here is 0, which
                // matches that book's bookList index.
                tabAdapter.listener?.onBookClick(position, book, section.bookList)
            }
        }



        private fun onMoreClick(section: BookstoreServerTabSection, tabAdapter: BookstoreServerTabAdapter): View.OnClickListener{
            return View.OnClickListener {
                // This listener is attached only when moreLink is non-blank; orEmpty just turns
                // the nullable value into a non-null string.
                tabAdapter.listener?.onActionClick(section.moreLink.orEmpty(), section.cdTrackPosition)
            }
        }

        private fun onHeaderMoreClick(section: BookstoreServerTabSection, tabAdapter: BookstoreServerTabAdapter): View.OnClickListener{
            return View.OnClickListener {
                // Behaves the same as onMoreClick; setupType2Data uses this one and setupType3Data
                // uses onMoreClick.
                tabAdapter.listener?.onActionClick(section.moreLink.orEmpty(), section.cdTrackPosition)
            }
        }
    }
}
