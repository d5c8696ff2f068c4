/*
 * Binds the bookstore index sections; each section row holds a nested RecyclerView whose
 * BookAdapter lists that section's books. Type 1 rows scroll covers sideways and carry an exposure
 * helper that reports the tracking positions of the books seen; other rows show a four-column grid
 * under a title, with a "more" button and, for serial sections, a change button that counts
 * batches per section id. Clicks and exposures all go through the one listener set with
 * setOnItemActionListener, and are dropped while none is set.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import com.tormelin.ereader.core.widget.recyclerviewadapter.BaseRVMultiViewTypeAdapter
import com.tormelin.ereader.core.widget.recyclerviewadapter.BaseRVViewHolder
import com.tormelin.ereader.model.BookstoreIndexSection
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.pt.R

/**
 * The index tab's sections: type 1 a banner row of covers, any other a titled grid with its "more" link and, for a
 * serial section, the change-batch button.
 */
class BookstoreIndexAdapter(private val lifecycleOwner: LifecycleOwner) :
    BaseRVMultiViewTypeAdapter<BookstoreIndexSection>(ArrayList(), false) {

    interface Listener {
        /** [index]: the book's place in [assetList], the books of its section. */
        fun onBookClick(index: Int, book: BookstoreIndexSectionBook, assetList: ArrayList<BookstoreIndexSectionBook>)

        /** [sectionPosition]: the section's place in the list; [order]: the how-manieth batch of that section. */
        fun onSerialClick(sectionPosition: Int, order: Int)

        fun onActionClick(action: String, position: String?)

        fun onExposure(position: String, trackPositions: ArrayList<String>)
    }

    private var listener: Listener? = null
    /**
     * Batch counts per section id, kept for the adapter's life, so a rebound section goes on
     * counting: three taps on section 7 send orders 1, 2 and 3.
     */
    private val serialOrders = HashMap<Int, Int>()

    fun setOnItemActionListener(listener: Listener?) {
        this.listener = listener
    }

    override fun getItemLayoutId(viewType: Int): Int =
        if (viewType == 1) R.layout.bookstore_index_item_type_1 else R.layout.bookstore_index_item_section

    /**
     * Any type other than 1, such as 0, maps to view type 2, the titled section layout.
     */
    override fun getViewType(position: Int, item: BookstoreIndexSection): Int = if (item.type == 1) 1 else 2

    override fun convert(holder: BaseRVViewHolder, item: BookstoreIndexSection?, position: Int, viewType: Int) {
        val section = item ?: return
        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView
        // A new BookAdapter on each binding, so a recycled row never keeps the books of the
        // section it showed before.
        recyclerView.adapter = BookAdapter(
            section, if (viewType == 1) R.layout.bookstore_index_item_type_1_book else R.layout.bookstore_index_book_item
        )
        if (viewType == 1) {
            recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            // One exposure helper per row view: the one of its last binding goes first.
            (recyclerView.getTag(R.id.view_tag_bookstore_exposure_helper) as? RecyclerViewExposureSimpleHelper)?.release()
            // Each helper's listener captures the section of its own binding, so the tag keeps the
            // one helper to release when the row is bound again.
            recyclerView.setTag(R.id.view_tag_bookstore_exposure_helper, RecyclerViewExposureSimpleHelper(
                recyclerView, 10, object : RecyclerViewExposureSimpleHelper.ExposureListener {
                    override fun onExpose(positions: ArrayList<Int>) {
                        // Positions past the book list and books without a tracking position are
                        // dropped: positions 0 and 5 over three books report only book 0. Nothing
                        // is sent when none remain.
                        val tracks = ArrayList(positions.mapNotNull { section.bookList.getOrNull(it)?.cdTrackPosition })
                        if (tracks.isNotEmpty()) listener?.onExposure(section.cdTrackPosition.orEmpty(), tracks)
                    }
                }, lifecycleOwner, false
            ))
            // Banner rows end here, having no title, more or change button to bind.
            return
        }
        recyclerView.layoutManager = GridLayoutManager(mContext, 4)
        holder.setText(R.id.titleView, section.title)
        // The more button needs both a text and a link; with either blank it is INVISIBLE and
        // keeps its space, while a non-serial section's change button is GONE.
        val hasMore = !section.moreText.isNullOrBlank() && !section.moreLink.isNullOrBlank()
        holder.setVisibility(R.id.moreBtn, if (hasMore) View.VISIBLE else View.INVISIBLE)
        holder.setText(R.id.moreBtn, section.moreText)
        // A null link is sent as an empty string.
        holder.setOnClickListener(R.id.moreBtn) { listener?.onActionClick(section.moreLink.orEmpty(), section.cdTrackPosition) }
        holder.setVisibility(R.id.changeBtn, if (section.serial) View.VISIBLE else View.GONE)
        holder.setOnClickListener(R.id.changeBtn) {
            // The first tap on a section sends order 1; the section position sent is the one of
            // this binding.
            val order = (serialOrders[section.sectionId] ?: 0) + 1
            serialOrders[section.sectionId] = order
            listener?.onSerialClick(position, order)
        }
    }

    private inner class BookAdapter(private val section: BookstoreIndexSection, private val layoutId: Int) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = section.bookList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val book = section.bookList[position]
            val view = holder.itemView
            view.setTag(R.id.view_tag_bookstore_index_item, book)
            view.findViewById<TextView>(R.id.bookNameView).text = book.bookName
            val cover = view.findViewById<ImageView>(R.id.bookCoverView)
            // A null cover URL shows the fallback icon and a failed load the error icon, both the
            // default cover.
            cover.context.imageLoader.enqueue(
                ImageRequest.Builder(cover.context).data(book.coverUrl).target(cover)
                    .placeholder(R.drawable.default_book_cover_icon)
                    .error(R.drawable.default_book_cover_icon)
                    .fallback(R.drawable.default_book_cover_icon)
                    .build()
            )
            // Each click passes a new copy of the section's books, so the receiver can change that
            // list without touching the one this adapter binds.
            view.setOnClickListener { listener?.onBookClick(position, book, ArrayList(section.bookList)) }
        }
    }
}
