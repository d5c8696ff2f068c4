package com.tormelin.component.pointscenter.databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pointscenter.view.widget.TypefaceTextView
import de.hdodenhof.circleimageview.CircleImageView

/** The views of cdc_pc_activity_book_donation_ranking. */
class BookDonationRankingBinding(
    val root: ConstraintLayout,
    val backBtn: ImageView,
    val emptyGroupView: Group,
    val emptyIconView: ImageView,
    val emptyTextView: TextView,
    val lastWeekRangeView: TextView,
    val lastWeekRankingBtn: TypefaceTextView,
    val madelDescView: TextView,
    val medalGroupView: ConstraintLayout,
    val medalIconView: ImageView,
    val myContentGroupView: ConstraintLayout,
    val myDescView: TextView,
    val myEnergyView: TextView,
    val myHeadFrameView: ImageView,
    val myHeadView: CircleImageView,
    val myNameView: TypefaceTextView,
    val myRankGroupView: ConstraintLayout,
    val myRankIconView: ImageView,
    val myRankTextView: TypefaceTextView,
    val recyclerView: RecyclerView,
    val ruleQuestionView: ImageView,
    val titleView: TypefaceTextView,
)
