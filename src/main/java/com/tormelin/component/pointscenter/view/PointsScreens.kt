package com.tormelin.component.pointscenter.view

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.databinding.OthersIndexBinding
import com.tormelin.component.pointscenter.model.AchievementsPage
import com.tormelin.component.pointscenter.view.base.BaseActivity
import kotlinx.coroutines.launch

/** Loads the user of the arguments' achievements and binds what pick finds in them. */
private fun <T> Fragment.bindFromAchievements(pick: (AchievementsPage) -> T?, bind: (View, T) -> Unit) =
    viewLifecycleOwner.lifecycleScope.launch {
        fetchAchievements(requireArguments().getLong("userId"))?.let(pick)?.let { bind(requireView(), it) }
    }

/** A donated book's detail over the achievements page; on the user's own page it is their donation certificate. */
class BookDonationFragment : Fragment(R.layout.cdc_pc_fragment_book_donation) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        view.findViewById<View>(R.id.donationCloseBtn).setOnClickListener {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
        view.findViewById<View>(R.id.certificateView).visibility =
            if (args.getBoolean("isSelf")) View.VISIBLE else View.GONE
        bindFromAchievements({ page -> page.bookList?.firstOrNull { it.id == args.getLong("bookId") } }) { v, book ->
            Glide.with(v).load(book.coverUrl).into(v.findViewById<ImageView>(R.id.donationCoverView))
            v.findViewById<TextView>(R.id.donationBookNameView).text = book.name
            v.findViewById<TextView>(R.id.donationCountView).text =
                getString(R.string.cdc_pc_donated_copies_placeholder, "${book.userDonateCount}")
        }
    }

    companion object {
        fun newInstance(bookId: Long, userId: Long, isSelf: Boolean): Fragment? = BookDonationFragment().apply {
            arguments = Bundle().apply {
                putLong("bookId", bookId)
                putLong("userId", userId)
                putBoolean("isSelf", isSelf)
            }
        }
    }
}

/** A medal's name, description and whether the user has it; arguments medalId and userId. */
class MedalDetailDialogFragment : DialogFragment(R.layout.cdc_pc_dialog_medal_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val medalId = requireArguments().getLong("medalId")
        bindFromAchievements({ page -> page.medalList?.firstOrNull { it.id == medalId } }) { v, medal ->
            Glide.with(v).load(medal.iconUrl).into(v.findViewById<ImageView>(R.id.medalDetailIconView))
            v.findViewById<TextView>(R.id.medalDetailNameView).text = medal.name
            v.findViewById<TextView>(R.id.medalDetailDescView).text =
                if (medal.obtained) medal.desc else getString(R.string.cdc_pc_medal_not_obtained, medal.desc)
        }
    }
}

/** How book donation works. */
class BookDonationRuleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cdc_pc_activity_book_donation_rule)
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
    }
}

/** How the donation ranking is counted. */
class RankRuleDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.cdc_pc_dialog_rank_rule)
        findViewById<View>(R.id.positiveBtn).setOnClickListener { dismiss() }
    }
}

/** Tells that the friend resisted a collect; negative closes, positive usually takes a walk. */
class BeResistedDialog(context: Context) : Dialog(context) {

    var listener: BeResistedListener? = null

    private val titleView: TextView
    private val contentView: TextView
    private val positiveBtn: TextView
    private val negativeBtn: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.cdc_pc_dialog_be_resisted)
        titleView = findViewById(R.id.dialogTitleView)
        contentView = findViewById(R.id.dialogContentView)
        positiveBtn = findViewById(R.id.positiveBtn)
        negativeBtn = findViewById(R.id.negativeBtn)
        positiveBtn.setOnClickListener { listener?.onPositiveClick(this) }
        negativeBtn.setOnClickListener { listener?.onNegativeClick(this) }
    }

    fun setButtonsVisible(positive: Boolean, negative: Boolean) {
        positiveBtn.visibility = if (positive) View.VISIBLE else View.GONE
        negativeBtn.visibility = if (negative) View.VISIBLE else View.GONE
    }

    override fun setTitle(@StringRes titleId: Int) = titleView.setText(titleId)

    fun setContentText(text: String) {
        contentView.text = text
    }

    fun setPositiveText(@StringRes resId: Int) = positiveBtn.setText(resId)

    fun setNegativeText(@StringRes resId: Int) = negativeBtn.setText(resId)

    interface BeResistedListener {
        fun onPositiveClick(dialog: BeResistedDialog)
        fun onNegativeClick(dialog: BeResistedDialog)
    }
}

/** Sets a loaded drawable as the background of a view. */
open class BackgroundTarget(private val view: View) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        view.background = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}

/** The night background of the person area. */
class PersonGroupNightBgTarget(binding: OthersIndexBinding) : BackgroundTarget(binding.personGroupView)

/** The night background of the tip bubble. */
class TipDialogNightBgTarget(binding: OthersIndexBinding) : BackgroundTarget(binding.tipDialogView)
