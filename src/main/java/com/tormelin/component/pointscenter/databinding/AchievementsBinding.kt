package com.tormelin.component.pointscenter.databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pointscenter.view.widget.TypefaceTextView
import de.hdodenhof.circleimageview.CircleImageView

/** The views of cdc_pc_activity_achievements. */
class AchievementsBinding(
    val root: ConstraintLayout,
    val backBtn: ImageView,
    val booksDonatedCountTitleView: TypefaceTextView,
    val booksDonatedRecyclerView: RecyclerView,
    val donationStrategyBtn: TextView,
    val donationUnitView: TextView,
    val donationValueView: TextView,
    val emptyGroupView: ConstraintLayout,
    val emptyIconView: ImageView,
    val energyUnitView: TextView,
    val energyValueView: TextView,
    val firstDivider: ImageView,
    val fragmentContainer: FrameLayout,
    val head1View: CircleImageView,
    val head2View: CircleImageView,
    val head3View: CircleImageView,
    val medalCountTitleView: TypefaceTextView,
    val medalRecyclerView: RecyclerView,
    val medalUnitView: TextView,
    val medalValueView: TextView,
    val secondDivider: ImageView,
    val thumbUpGroupView: LinearLayout,
    val thumbUpView: TextView,
    val titleView: TypefaceTextView,
)
