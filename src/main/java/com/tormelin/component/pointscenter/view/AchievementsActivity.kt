/*
 * Shows a user's achievements screen: energy, donation and medal totals, the donated-book list,
 * the medal list and, for other users, a thumbs-up strip. onCreate reads the user id and
 * certificate options from the intent, binds the views into AchievementsBinding by hand and wires
 * the adapter click handlers. It then observes the view model's pages and starts a load request,
 * and every page that arrives goes through renderPage. Book details open as fragments stacked in
 * fragmentContainer and medal details open as a dialog; onBackPressed removes one such fragment
 * before falling back to the default back behaviour.
 */
package com.tormelin.component.pointscenter.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.tormelin.component.core.CDComponent
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.databinding.AchievementsBinding
import com.tormelin.component.pointscenter.model.AchievementsPage
import com.tormelin.component.pointscenter.model.Book
import com.tormelin.component.pointscenter.model.Medal
import com.tormelin.component.pointscenter.util.PointsUtils
import com.tormelin.component.pointscenter.view.base.BaseActivity
import com.tormelin.component.pointscenter.view.widget.TypefaceTextView
import com.gyf.immersionbar.ImmersionBar
import de.hdodenhof.circleimageview.CircleImageView

class AchievementsActivity : BaseActivity() {

    var userId = 0L
    /**
     * One-shot flag: renderPage clears it after opening the certificate fragment, so later page
     * emissions do not add a second one. The Launcher's start never sets this extra, so it stays
     * false when the screen is opened that way.
     */
    var showCertificate = false
    var certificateBookId = 0L
    lateinit var binding: AchievementsBinding
    var nickname = ""
    /**
     * True when the viewed user is the signed-in user. It decides whether medal clicks open a
     * dialog, whether the empty-book toast appears and whether the thumbs-up strip is hidden.
     */
    var isSelf = true
    val bookAdapter = BookListAdapter()
    val medalAdapter = MedalListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).apply {
            statusBarColor("#ffffff")
            statusBarDarkFont(true)
            navigationBarColor("#ffffff")
            navigationBarDarkIcon(true)
            fitsSystemWindows(true)
            init()
        }
        // A missing or zero userId finishes at once, and the return skips setContentView and the
        // load request.
        userId = intent?.getLongExtra("userId", 0) ?: 0L
        if (userId == 0L) {
            finish()
            return
        }
        nickname = intent?.getStringExtra("nickname") ?: ""
        showCertificate = intent?.getBooleanExtra("showCertificate", false) ?: false
        certificateBookId = intent?.getLongExtra("certificateBookId", 0L) ?: 0L
        // A certificate needs a book id, so the flag is forced off here and renderPage never opens
        // a fragment for id 0.
        if (certificateBookId == 0L) showCertificate = false
        // Inflated without a parent; requireView throws a NullPointerException naming the resource
        // for the first id the layout lacks.
        val view = layoutInflater.inflate(R.layout.cdc_pc_activity_achievements, null, false)
        // Looks up a required child view and fails on the first one that is missing
        fun <T : View> requireView(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val backBtn = requireView<ImageView>(R.id.backBtn)
        val booksDonatedCountTitleView = requireView<TypefaceTextView>(R.id.booksDonatedCountTitleView)
        val booksDonatedRecyclerView = requireView<RecyclerView>(R.id.booksDonatedRecyclerView)
        val donationStrategyBtn = requireView<TextView>(R.id.donationStrategyBtn)
        val donationUnitView = requireView<TextView>(R.id.donationUnitView)
        val donationValueView = requireView<TextView>(R.id.donationValueView)
        val emptyGroupView = requireView<ConstraintLayout>(R.id.emptyGroupView)
        val emptyIconView = requireView<ImageView>(R.id.emptyIconView)
        val energyUnitView = requireView<TextView>(R.id.energyUnitView)
        val energyValueView = requireView<TextView>(R.id.energyValueView)
        val firstDivider = requireView<ImageView>(R.id.firstDivider)
        val fragmentContainer = requireView<FrameLayout>(R.id.fragmentContainer)
        val head1View = requireView<CircleImageView>(R.id.head1View)
        val head2View = requireView<CircleImageView>(R.id.head2View)
        val head3View = requireView<CircleImageView>(R.id.head3View)
        val medalCountTitleView = requireView<TypefaceTextView>(R.id.medalCountTitleView)
        val medalRecyclerView = requireView<RecyclerView>(R.id.medalRecyclerView)
        val medalUnitView = requireView<TextView>(R.id.medalUnitView)
        val medalValueView = requireView<TextView>(R.id.medalValueView)
        val secondDivider = requireView<ImageView>(R.id.secondDivider)
        val thumbUpGroupView = requireView<LinearLayout>(R.id.thumbUpGroupView)
        val thumbUpView = requireView<TextView>(R.id.thumbUpView)
        val titleView = requireView<TypefaceTextView>(R.id.titleView)
        // Arguments are positional and several share a type (TextView, ImageView,
        // CircleImageView), so swapping two of them still compiles but binds the wrong views.
        binding = AchievementsBinding(
            view as ConstraintLayout,
            backBtn, booksDonatedCountTitleView, booksDonatedRecyclerView, donationStrategyBtn, donationUnitView,
            donationValueView, emptyGroupView, emptyIconView, energyUnitView, energyValueView,
            firstDivider, fragmentContainer, head1View, head2View, head3View,
            medalCountTitleView, medalRecyclerView, medalUnitView, medalValueView, secondDivider,
            thumbUpGroupView, thumbUpView, titleView
        )
        setContentView(binding.root)
        binding.backBtn.setOnClickListener { this@AchievementsActivity.onBackClicked(it) }
        // The comparison is done on decimal strings, so userId 42 matches only the exact text
        // "42".
        isSelf = userId.toString() == CDComponent.getInstance().userId
        if (isSelf) {
            binding.titleView.setText(R.string.cdc_pc_my_achievements)
        } else {
            binding.titleView.text = getString(R.string.cdc_pc_others_achievements, nickname)
        }
        // Both titles show "0" until the first page arrives, and they stay that way if the page
        // turns out to be empty.
        binding.booksDonatedCountTitleView.text = getString(R.string.cdc_pc_books_donated_count_placeholder, "0")
        binding.medalCountTitleView.text = getString(R.string.cdc_pc_medal_count_placeholder, "0")
        binding.booksDonatedRecyclerView.adapter = bookAdapter
        bookAdapter.bookClickListener = object : BookListAdapter.OnBookClickListener {
            override fun onBookClick(book: Book, position: Int) {
                // A book this user donated to opens its donation fragment. For a zero count, the
                // own profile gets a toast and another user's profile ignores the click.
                if (book.userDonateCount > 0) {
                    val fragment = BookDonationFragment.newInstance(book.id, userId, isSelf)
                    // Uses add rather than replace, so fragments stack and onBackPressed removes
                    // them one at a time.
                    supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment).commit()
                } else if (isSelf) {
                    PointsUtils.showToast(R.string.cdc_pc_cannot_get_the_type_book)
                }
            }
        }
        medalAdapter.medalClickListener = object : MedalListAdapter.OnMedalClickListener {
            override fun onMedalClick(medal: Medal, position: Int) {
                // Medal details are offered only on the own profile; clicks on another user's
                // medals do nothing.
                if (isSelf) {
                    val fragment = MedalDetailDialogFragment()
                    fragment.arguments = Bundle().apply {
                        putLong("medalId", medal.id)
                        putLong("userId", userId)
                    }
                    fragment.show(supportFragmentManager, "medalDetailDialogFragment")
                }
            }
        }
        binding.medalRecyclerView.adapter = medalAdapter
        binding.emptyGroupView.visibility = View.GONE

        binding.donationStrategyBtn.setOnClickListener { this@AchievementsActivity.onDonationRuleClicked(it) }

        // The observer is registered before the request is launched, so the first emitted page is
        // rendered.
        viewModel.pages.observe(this) { page -> renderPage(page) }
        viewModel.launchRequest(LoadAchievementsCoroutine(userId, viewModel))
    }

    private fun renderPage(page: AchievementsPage) {
        // A donateNum of zero or less shows the empty group and returns early, leaving the totals,
        // lists and thumbs-up strip as they were.
        if (page.userAchievement.donateNum <= 0) {
            binding.emptyGroupView.visibility = View.VISIBLE
            return
        }
        binding.emptyGroupView.visibility = View.GONE
        // The strip appears only for other users with at least 5 thumbs-up: a number of 4 hides
        // it, and 5 shows it.
        if (isSelf || page.thumbUp.number < 5L) {
            binding.thumbUpGroupView.visibility = View.GONE
        } else {
            binding.thumbUpGroupView.visibility = View.VISIBLE
            // Icon URLs come comma-separated. For "a,,b" the list is ["a", "", "b"], so all three
            // heads become visible but only head1 and head3 load, and head2 keeps whatever image
            // it already had. An empty string splits to [""], which counts as all blank and hides
            // every head.
            val iconUrls = page.thumbUp.iconUrls.split(",")
            if (iconUrls.all(String::isBlank)) {
                binding.head1View.visibility = View.GONE
                binding.head2View.visibility = View.GONE
                binding.head3View.visibility = View.GONE
            } else {
                binding.head1View.visibility = View.VISIBLE
                binding.head2View.visibility = View.VISIBLE
                binding.head3View.visibility = View.VISIBLE
                // getOrNull guards against fewer than three entries; any entries beyond the third
                // are ignored.
                iconUrls.getOrNull(0)?.takeIf(String::isNotBlank)?.let {
                    Glide.with(binding.head1View).load(it).into(binding.head1View)
                }
                iconUrls.getOrNull(1)?.takeIf(String::isNotBlank)?.let {
                    Glide.with(binding.head2View).load(it).into(binding.head2View)
                }
                iconUrls.getOrNull(2)?.takeIf(String::isNotBlank)?.let {
                    Glide.with(binding.head3View).load(it).into(binding.head3View)
                }
            }
            binding.thumbUpView.text = getString(R.string.cdc_pc_others_thumb_up_placeholder, page.thumbUp.numberStr)
        }
        binding.energyValueView.text = page.userAchievement.totalEnergy.toString()
        binding.donationValueView.text = page.userAchievement.donateNum.toString()
        binding.medalValueView.text = page.userAchievement.medalNum.toString()
        binding.booksDonatedCountTitleView.text = getString(R.string.cdc_pc_books_donated_count_placeholder, page.userAchievement.donateNum.toString())
        // A null list is shown as empty, and notifyDataSetChanged redraws the whole list rather
        // than the changed rows.
        bookAdapter.books = page.bookList ?: ArrayList()
        bookAdapter.notifyDataSetChanged()
        binding.medalCountTitleView.text = getString(R.string.cdc_pc_medal_count_placeholder, page.userAchievement.medalNum.toString())
        medalAdapter.medals = page.medalList ?: ArrayList()
        medalAdapter.notifyDataSetChanged()
        // Runs after the lists are filled and only for the own profile. Clearing the flag first
        // keeps repeated pages from stacking duplicate certificate fragments.
        if (isSelf && showCertificate && certificateBookId != 0L) {
            showCertificate = false
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, BookDonationFragment.newInstance(certificateBookId, userId, isSelf))
                    .commit()
        }
    }

    override fun onBackPressed() {
        // Fragments are checked in the manager's list order, and only the first
        // BookDonationFragment or MedalDetailDialogFragment is removed per press. Any other
        // fragment, or an empty list, falls through to the default back handling.
        supportFragmentManager.fragments.takeIf(List<*>::isNotEmpty)?.let { fragments ->
            fragments.firstOrNull {
                it is BookDonationFragment || it is MedalDetailDialogFragment
            }?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            } ?: run {
                super.onBackPressed()
            }
        } ?: run {
            super.onBackPressed()
        }
    }

    /**
     * The toolbar back button finishes the activity directly, even when a donation fragment is
     * showing, unlike the system back press.
     */
    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onDonationRuleClicked(view: View) {
        startActivity(Intent(this, BookDonationRuleActivity::class.java))
    }

    companion object Launcher {

        /**
         * A null context is ignored. Only userId and nickname are passed, so the certificate
         * options keep their defaults.
         */
        fun start(context: Context?, userId: Long, nickname: String) {
            context ?: return
            val intent = Intent(context, AchievementsActivity::class.java).apply {
                putExtra("userId", userId)
                putExtra("nickname", nickname)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the view model is created on its first use in onCreate, after super.onCreate has
     * run.
     */
    private val viewModel by lazy {
        provideViewModel(AchievementsViewModel::class.java)
    }

}
