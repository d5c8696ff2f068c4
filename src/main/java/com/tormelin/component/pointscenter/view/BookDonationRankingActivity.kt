/*
 * Shows a book donation ranking in one of two modes picked by the "isLastWeekRanking" intent
 * extra. This-week mode shows the user's own rank card and a rule dialog, and loads further pages
 * as the list scrolls. Last-week mode shows the week range and loads a single page. onCreate
 * builds the view binding by hand, sets the mode's visibility, attaches the adapter and then
 * subscribes to viewModel.pages. Every page the view model emits goes through bindPage. The
 * adapter's load-more callback asks the view model for the next page.
 */
package com.tormelin.component.pointscenter.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.databinding.BookDonationRankingBinding
import com.tormelin.component.pointscenter.model.BookDonationRankingPage
import com.tormelin.component.pointscenter.view.base.BaseActivity
import com.tormelin.component.pointscenter.view.widget.TypefaceTextView
import com.gyf.immersionbar.ImmersionBar
import de.hdodenhof.circleimageview.CircleImageView

class BookDonationRankingActivity : BaseActivity() {

    /**
     * Created lazily on first access, which happens in onCreate when pages is observed.
     */
    val viewModel by lazy { provideViewModel(BookDonationRankingViewModel::class.java) }

    /**
     * Both lateinit fields are assigned in onCreate before the observer is registered, because
     * bindPage reads them.
     */
    lateinit var adapter: BookDonationRankingAdapter
    lateinit var binding: BookDonationRankingBinding
    /**
     * Set once in onCreate and read by the click, paging and binding code; false means this-week
     * mode.
     */
    var lastWeekRanking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor("#ffffff")
            .statusBarDarkFont(true)
            .navigationBarColor("#ffffff")
            .navigationBarDarkIcon(true)
            .fitsSystemWindows(true)
            .init()

        // Falls back to this-week mode when the intent or the extra is missing.
        lastWeekRanking = intent?.getBooleanExtra("isLastWeekRanking", false) ?: false
        // The layout is inflated without a parent. Its root is cast to ConstraintLayout when the
        // binding is built, so a different root type fails with a ClassCastException.
        val view = layoutInflater.inflate(R.layout.cdc_pc_activity_book_donation_ranking, null, false)
        // Looks up every view of the layout; the id of the first missing one is reported
        var viewId = R.id.backBtn
        // viewId is reassigned before each lookup, so when the labelled run block returns null it
        // still holds the id that failed, and the elvis branch below turns that id into the
        // exception message.
        binding = run bind@{
            val backBtn = ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@bind null
            viewId = R.id.emptyGroupView
            val emptyGroupView = ViewBindings.findChildViewById<Group>(view, viewId) ?: return@bind null
            viewId = R.id.emptyIconView
            val emptyIconView = ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@bind null
            viewId = R.id.emptyTextView
            val emptyTextView = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@bind null
            viewId = R.id.lastWeekRangeView
            val lastWeekRangeView = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@bind null
            viewId = R.id.lastWeekRankingBtn
            val lastWeekRankingBtn =
                ViewBindings.findChildViewById<TypefaceTextView>(view, viewId) ?: return@bind null
            viewId = R.id.madelDescView
            val madelDescView = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@bind null
            viewId = R.id.medalGroupView
            val medalGroupView =
                ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@bind null
            viewId = R.id.medalIconView
            val medalIconView = ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@bind null
            viewId = R.id.myContentGroupView
            val myContentGroupView =
                ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@bind null
            viewId = R.id.myDescView
            val myDescView = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@bind null
            viewId = R.id.myEnergyView
            val myEnergyView = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@bind null
            viewId = R.id.myHeadFrameView
            val myHeadFrameView = ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@bind null
            viewId = R.id.myHeadView
            val myHeadView = ViewBindings.findChildViewById<CircleImageView>(view, viewId) ?: return@bind null
            viewId = R.id.myNameView
            val myNameView = ViewBindings.findChildViewById<TypefaceTextView>(view, viewId) ?: return@bind null
            viewId = R.id.myRankGroupView
            val myRankGroupView =
                ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@bind null
            viewId = R.id.myRankIconView
            val myRankIconView = ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@bind null
            viewId = R.id.myRankTextView
            val myRankTextView =
                ViewBindings.findChildViewById<TypefaceTextView>(view, viewId) ?: return@bind null
            viewId = R.id.recyclerView
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, viewId) ?: return@bind null
            viewId = R.id.ruleQuestionView
            val ruleQuestionView = ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@bind null
            viewId = R.id.titleView
            val titleView = ViewBindings.findChildViewById<TypefaceTextView>(view, viewId) ?: return@bind null
            BookDonationRankingBinding(
                view as ConstraintLayout,
                backBtn, emptyGroupView, emptyIconView, emptyTextView, lastWeekRangeView,
                lastWeekRankingBtn, madelDescView, medalGroupView, medalIconView, myContentGroupView,
                myDescView, myEnergyView, myHeadFrameView, myHeadView, myNameView,
                myRankGroupView, myRankIconView, myRankTextView, recyclerView, ruleQuestionView,
                titleView
            )
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(viewId)
        )
        // The content is set only after every required view was found, so a missing view fails
        // before anything is shown.
        setContentView(view)
        binding.backBtn.setOnClickListener(::onBackClick)
        binding.lastWeekRankingBtn.setOnClickListener(::openLastWeekRanking)
        // Last-week mode hides the own-rank card, the rule button and the button that opens last
        // week's ranking, so a last-week screen cannot open another one.
        if (lastWeekRanking) {
            binding.lastWeekRangeView.isVisible = true
            binding.lastWeekRankingBtn.isVisible = false
            binding.myRankGroupView.isVisible = false
            binding.ruleQuestionView.isVisible = false
            binding.emptyTextView.text = getString(R.string.cdc_pc_last_week_ranking_empty_hint)
        } else {
            binding.lastWeekRangeView.isVisible = false
            binding.lastWeekRankingBtn.isVisible = true
            binding.myRankGroupView.isVisible = true
            binding.ruleQuestionView.isVisible = true
            // The rule dialog listener is attached only in this-week mode, where the button is
            // visible.
            binding.ruleQuestionView.setOnClickListener(::showRuleDialog)
            binding.emptyTextView.text = getString(R.string.cdc_pc_this_week_ranking_empty_hint)
        }
        adapter = BookDonationRankingAdapter(this)
        // Loading and no-more footers and the load-more callback are set up only for this week's
        // ranking. With no callback, last week's list stays at the first page requested below.
        if (!lastWeekRanking) {
            adapter.setLoadingLayout(R.layout.cdc_pc_list_item_loading)
            adapter.setNoMoreLayout(R.layout.cdc_pc_book_donation_ranking_list_item_no_more)
            adapter.onLoadMoreListener = this::loadNextPage
        }
        binding.recyclerView.adapter = adapter

        // Registered against this activity's lifecycle, so pages are bound only while it is
        // active.
        viewModel.pages.observe(this, this::bindPage)
        // Requests the view model's current page index; the second argument is true in this-week
        // mode and false in last-week mode.
        viewModel.loadPage(viewModel.pageIndex, !lastWeekRanking)
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    /**
     * Starts a fresh instance of this same activity in last-week mode on top of the current one,
     * which stays in the back stack.
     */
    private fun openLastWeekRanking(v: View?) {
        startActivity(
            Intent(
                this,
                BookDonationRankingActivity::class.java
            ).putExtra(
                "isLastWeekRanking",
                true
            )
        )
    }

    private fun showRuleDialog(v: View?) {
        RankRuleDialog(this).show()
    }

    /**
     * Whether pageIndex moves forward after a load is up to the view model; if it did not,
     * repeated calls would request the same page again.
     */
    private fun loadNextPage(listEmpty: Boolean) {
        // Always asks for the page after viewModel.pageIndex; the listEmpty argument is not
        // consulted.
        viewModel.loadPage(viewModel.pageIndex + 1, !lastWeekRanking)
    }

    private fun bindPage(value: BookDonationRankingPage) {
        if (!lastWeekRanking) {
            // rankNum is matched as a string. "1", "2" and "3" show a medal image, and any other
            // value is shown as text. For example, "12" appears as the text 12, and "01" also
            // falls to the text branch.
            when (value.userRank.rankNum) {
                "1" -> {
                    binding.myRankTextView.isVisible = false
                    binding.myRankIconView.isVisible = true
                    binding.myRankIconView.setImageResource(R.drawable.cdc_pc_book_donation_rank_1)
                }

                "2" -> {
                    binding.myRankTextView.isVisible = false
                    binding.myRankIconView.isVisible = true
                    binding.myRankIconView.setImageResource(R.drawable.cdc_pc_book_donation_rank_2)
                }

                "3" -> {
                    binding.myRankTextView.isVisible = false
                    binding.myRankIconView.isVisible = true
                    binding.myRankIconView.setImageResource(R.drawable.cdc_pc_book_donation_rank_3)
                }

                else -> {
                    binding.myRankIconView.isVisible = false
                    binding.myRankTextView.isVisible = true
                    binding.myRankTextView.text = value.userRank.rankNum
                }
            }
            // Glide is scoped to the avatar view and loads userIcon into it.
            with(binding.myHeadView) {
                Glide.with(this)
                    .load(value.userRank.userIcon)
                    .into(this)
            }
            // A null, empty or whitespace-only frame URL hides the frame view instead of loading
            // it.
            if (value.userRank.headFrameUrl.isNullOrBlank()) {
                binding.myHeadFrameView.isVisible = false
            } else {
                binding.myHeadFrameView.isVisible = true
                with(binding.myHeadFrameView) {
                    Glide.with(this)
                        .load(value.userRank.headFrameUrl)
                        .into(this)
                }
            }
            // Nickname, donation count and energy are shown as the strings they arrive as, without
            // formatting.
            binding.myNameView.text = value.userRank.nickname
            binding.myDescView.text = value.userRank.donateCount
            binding.myEnergyView.text = value.userRank.energy
        }

        // A null or empty rankList empties the adapter. Otherwise the list is handed to setData,
        // and whether that replaces or appends the rows is up to the adapter.
        if (value.rankList.isNullOrEmpty()) {
            adapter.clear()
        } else {
            adapter.setData(value.rankList)
        }
        // Checks the adapter's list after the update, so the empty hint appears only when no rows
        // remain, e.g. after a clear.
        binding.emptyGroupView.isVisible = adapter.dataList.size <= 0
        // Set in both modes, although the range view is visible only in last-week mode.
        binding.lastWeekRangeView.text = value.week
    }
}
