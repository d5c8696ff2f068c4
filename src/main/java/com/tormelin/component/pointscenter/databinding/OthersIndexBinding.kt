package com.tormelin.component.pointscenter.databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.tormelin.component.pointscenter.view.widget.EnergyBallView
import com.tormelin.component.pointscenter.view.widget.FixedNestedScrollView
import com.tormelin.component.pointscenter.view.widget.StrokeTypefaceTextView
import com.tormelin.component.pointscenter.view.widget.TypefaceTextView
import de.hdodenhof.circleimageview.CircleImageView

/** The views of cdc_pc_activity_others_index_page; the root is the scroll view. */
class OthersIndexBinding(
    val root: FixedNestedScrollView,
    val achievementIconView: ImageView,
    val achievementTextView: TypefaceTextView,
    val backBtn: ImageView,
    val emptyGroupView: Group,
    val emptyIconView: ImageView,
    val emptyTextView: TextView,
    val energyBall0View: EnergyBallView,
    val energyBall1View: EnergyBallView,
    val energyBall2View: EnergyBallView,
    val energyBall3View: EnergyBallView,
    val energyBall4View: EnergyBallView,
    val energyBall5View: EnergyBallView,
    val energyBallGuidelineView: Guideline,
    val latestEventRecyclerView: RecyclerView,
    val latestEventTitleView: TypefaceTextView,
    val personGroupView: ConstraintLayout,
    val personView: LottieAnimationView,
    val profileDonateValueView: StrokeTypefaceTextView,
    val profileGroupView: LinearLayout,
    val profileHeadView: CircleImageView,
    val rootContentView: LinearLayout,
    val scrollView: FixedNestedScrollView,
    val spaceView: Space,
    val takeAWalkView: TypefaceTextView,
    val thumbUpBtn: ImageView,
    val thumbUpCountView: TextView,
    val tipDialogView: TextView,
)
