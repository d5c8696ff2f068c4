/*
 * Shows another user's home page: their profile, up to six energy balls, a walking character
 * animation and a paged list of recent events, all driven by observers on a view model and on bus
 * events. onCreate reads the user id, builds the binding, wires up clicks and observers, and then
 * asks for page 1. Each events response moves pageIndex forward by one, and the next request is
 * always for pageIndex + 1. A reload event resets paging and fetches page 1 again. Collect,
 * thumb-up and take-a-walk taps are sent to the view model as task objects, and their results come
 * back through the observers.
 */
package com.tormelin.component.pointscenter.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.tormelin.component.pointscenter.CDPointsCenter
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.databinding.OthersIndexBinding
import com.tormelin.component.pointscenter.model.CollectEnergyResult
import com.tormelin.component.pointscenter.model.EnergyBall
import com.tormelin.component.pointscenter.model.Event
import com.tormelin.component.pointscenter.model.Friend
import com.tormelin.component.pointscenter.model.User
import com.tormelin.component.pointscenter.model.VisitUser
import com.tormelin.component.pointscenter.util.PointsUtils
import com.tormelin.component.pointscenter.util.clickWithDebounce
import com.tormelin.component.pointscenter.view.base.BaseActivity
import com.tormelin.component.pointscenter.view.widget.EnergyBallView
import com.tormelin.component.pointscenter.view.widget.FixedNestedScrollView
import com.tormelin.component.pointscenter.view.widget.StrokeTypefaceTextView
import com.tormelin.component.pointscenter.view.widget.TypefaceTextView
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 好友/访客首页
 */
class OthersIndexPageActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set in onCreate only after the user id check passes, so finish and onDestroy test
     * isInitialized before using it.
     */
    lateinit var binding: OthersIndexBinding

    /**
     * Id of the page owner, read from the "userId" extra. Zero means no id was given, and the
     * activity closes at once.
     */
    var userId: Long = 0L
    /**
     * Count of event pages received so far. It is raised only in onEventsLoaded and set back to 0
     * only in reloadPage, and every load request asks for pageIndex + 1.
     */
    var pageIndex = 0
    lateinit var adapter: EventsAdapter

    // 是否显示了小贴士
    var hasShownTipDialog = false

    // 是否已没有更多事件
    var noMoreData = false

    /**
     * Created on first access, which happens in observeData during onCreate.
     */
    val viewModel: OthersIndexViewModel by lazy {
        provideViewModel(OthersIndexViewModel::class.java)
    }
    /**
     * Holds the most recent profile from bindFriend. onClick checks its userId and hasThumbUp, and
     * the resisted dialog uses its nickname.
     */
    var friend: Friend = Friend()
    /**
     * Replaced in full each time bindEnergyBalls runs. Slot i of the list feeds energyBall{i}View.
     */
    var energyBalls: ArrayList<EnergyBall?> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing intent or missing extra both fall back to 0, which the next check treats as
        // invalid.
        userId = intent?.getLongExtra("userId", 0) ?: 0
        if (userId == 0L) {
            finish()
            return
        }

        // 绑定布局中的控件，缺少必需控件时抛出异常
        val view = layoutInflater.inflate(R.layout.cdc_pc_activity_others_index_page, null, false)
        // Looks up a view in the inflated tree and throws with the resource name when the id is
        // absent, so a layout missing a control fails right away instead of failing later on a
        // null.
        fun <T : View> findRequiredView(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val achievementIconView = findRequiredView<ImageView>(R.id.achievementIconView)
        val achievementTextView = findRequiredView<TypefaceTextView>(R.id.achievementTextView)
        val backBtn = findRequiredView<ImageView>(R.id.backBtn)
        val emptyGroupView = findRequiredView<Group>(R.id.emptyGroupView)
        val emptyIconView = findRequiredView<ImageView>(R.id.emptyIconView)
        val emptyTextView = findRequiredView<TextView>(R.id.emptyTextView)
        val energyBall0View = findRequiredView<EnergyBallView>(R.id.energyBall0View)
        val energyBall1View = findRequiredView<EnergyBallView>(R.id.energyBall1View)
        val energyBall2View = findRequiredView<EnergyBallView>(R.id.energyBall2View)
        val energyBall3View = findRequiredView<EnergyBallView>(R.id.energyBall3View)
        val energyBall4View = findRequiredView<EnergyBallView>(R.id.energyBall4View)
        val energyBall5View = findRequiredView<EnergyBallView>(R.id.energyBall5View)
        val energyBallGuidelineView = findRequiredView<Guideline>(R.id.energyBallGuidelineView)
        val latestEventRecyclerView = findRequiredView<RecyclerView>(R.id.latestEventRecyclerView)
        val latestEventTitleView = findRequiredView<TypefaceTextView>(R.id.latestEventTitleView)
        val personGroupView = findRequiredView<ConstraintLayout>(R.id.personGroupView)
        val personView = findRequiredView<LottieAnimationView>(R.id.personView)
        val profileDonateValueView = findRequiredView<StrokeTypefaceTextView>(R.id.profileDonateValueView)
        val profileGroupView = findRequiredView<LinearLayout>(R.id.profileGroupView)
        val profileHeadView = findRequiredView<CircleImageView>(R.id.profileHeadView)
        val rootContentView = findRequiredView<LinearLayout>(R.id.rootContentView)
        // The cast requires the layout's root element to be a FixedNestedScrollView. It is passed
        // to the binding twice, once as the root and once as the scrollView field.
        val scrollView = view as FixedNestedScrollView
        val spaceView = findRequiredView<Space>(R.id.spaceView)
        val takeAWalkView = findRequiredView<TypefaceTextView>(R.id.takeAWalkView)
        val thumbUpBtn = findRequiredView<ImageView>(R.id.thumbUpBtn)
        val thumbUpCountView = findRequiredView<TextView>(R.id.thumbUpCountView)
        val tipDialogView = findRequiredView<TextView>(R.id.tipDialogView)
        binding = OthersIndexBinding(
            scrollView, achievementIconView, achievementTextView, backBtn, emptyGroupView, emptyIconView,
            emptyTextView, energyBall0View, energyBall1View, energyBall2View, energyBall3View,
            energyBall4View, energyBall5View, energyBallGuidelineView, latestEventRecyclerView,
            latestEventTitleView, personGroupView, personView, profileDonateValueView,
            profileGroupView, profileHeadView, rootContentView, scrollView, spaceView,
            takeAWalkView, thumbUpBtn, thumbUpCountView, tipDialogView
        )
        // The scroll view is the content root, so binding.root is the scroll view that the scroll
        // listener and adjustLayout use.
        setContentView(scrollView)
        // 设置沉浸式状态栏，状态栏透明并且字体为黑色
        ImmersionBar.with(this).apply {
            transparentStatusBar()
            statusBarDarkFont(true)
            navigationBarColor("#ffffff")
            navigationBarDarkIcon(true)
            // Makes the person area the title bar, so its top is placed below the transparent
            // status bar.
            titleBar(binding.personGroupView)
            init()
        }

        if (PointsUtils.isNightMode()) { // 如果夜间模式了
            Glide.with(binding.personGroupView).load(R.drawable.cdc_pc_home_night_bg)
                .into(PersonGroupNightBgTarget(binding))
            binding.energyBall0View.applyNightMode()
            binding.energyBall1View.applyNightMode()
            binding.energyBall2View.applyNightMode()
            binding.energyBall3View.applyNightMode()
            binding.energyBall4View.applyNightMode()
            binding.energyBall5View.applyNightMode()
            Glide.with(binding.tipDialogView).load(R.drawable.cdc_pc_others_index_tip_dialog_night_bg)
                .into(TipDialogNightBgTarget(binding))
            binding.tipDialogView.setTextColor(Color.parseColor("#ffffff"))
        }

        binding.backBtn.setOnClickListener(::onBackClick)

        // Each ball's tag is its slot index (0 to 5). onEnergyBallClick reads it back and passes
        // it to CollectEnergyBallAction.
        binding.energyBall0View.tag = 0
        binding.energyBall0View.clickWithDebounce(handler = ::onEnergyBallClick)
        binding.energyBall1View.tag = 1
        binding.energyBall1View.clickWithDebounce(handler = ::onEnergyBallClick)
        binding.energyBall2View.tag = 2
        binding.energyBall2View.clickWithDebounce(handler = ::onEnergyBallClick)
        binding.energyBall3View.tag = 3
        binding.energyBall3View.clickWithDebounce(handler = ::onEnergyBallClick)
        binding.energyBall4View.tag = 4
        binding.energyBall4View.clickWithDebounce(handler = ::onEnergyBallClick)
        binding.energyBall5View.tag = 5
        binding.energyBall5View.clickWithDebounce(handler = ::onEnergyBallClick)

        // 人物动画
        binding.personView.apply {
            // Limits playback to frames 0 through 95 of the Lottie animation. bindEnergyBalls
            // starts it again after each ball update.
            setMinAndMaxFrame(0, 95)
            visibility = View.VISIBLE
            playAnimation()
        }

        binding.thumbUpBtn.setOnClickListener(this)
        binding.thumbUpCountView.setOnClickListener(this)
        binding.takeAWalkView.setOnClickListener(this)

        binding.achievementIconView.setOnClickListener(this)
        binding.achievementTextView.setOnClickListener(this)

        // 最新动态列表
        adapter = EventsAdapter(this)
        adapter.setLoadingLayout(R.layout.cdc_pc_list_item_loading)
        adapter.setNoMoreLayout(R.layout.cdc_pc_events_list_item_no_more)
        // Footer-triggered loading goes through loadNextPage, which asks for the same next page as
        // the scroll listener.
        adapter.onLoadMoreListener = ::loadNextPage
        binding.latestEventRecyclerView.adapter = adapter
        // With nested scrolling off, the list scrolls together with the outer scroll view, so
        // paging is driven by that view's scroll listener rather than by the RecyclerView itself.
        binding.latestEventRecyclerView.isNestedScrollingEnabled = false

        // 滑动监听
        binding.root.setOnScrollChangeListener(::onScrollBottom)

        // 使用post延时调用, 让layout渲染完后再进行布局
        binding.root.post(::adjustLayoutSafely)

        // 支持了多少本书，默认值为0
        binding.profileDonateValueView.text = getString(R.string.cdc_pc_has_donated_books_placeholder, "0")

        // Observers are registered before the first load request, so the responses to it reach
        // bindFriend, bindEnergyBalls and onEventsLoaded.
        observeData()

        // 加载数据
        viewModel.loadPage(userId, pageIndex + 1)
    }

    /**
     * Stops the character animation and drops its listeners before closing. The isInitialized
     * check covers the early finish in onCreate, which runs before binding is assigned. The zero
     * transition turns off the closing animation.
     */
    override fun finish() {
        if (::binding.isInitialized) {
            binding.personView.apply {
                cancelAnimation()
                removeAllUpdateListeners()
                removeAllAnimatorListeners()
            }
        }
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The three branches are matched by view id, and the listeners are set in onCreate.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.thumbUpBtn, R.id.thumbUpCountView -> {
                // Thumb-up is ignored until a friend with a non-zero userId has been bound, and
                // again once hasThumbUp is true. bindFriend also disables both views in that
                // second case.
                if (friend.userId == 0L) {
                    return
                }
                if (friend.hasThumbUp) {
                    return
                }
                viewModel.launchTask(ThumbUpAction(friend.userId, viewModel))
            }
            R.id.takeAWalkView -> {
                val preference = PointsUtils.getPreferences()
                // Saving this flag for good stops updateEnergyBall from showing the tip bubble
                // again. commit writes the value synchronously before the walk starts.
                preference.edit().putBoolean("hasConfirmedOthersTipView", true).commit()
                takeAWalk()
            }
            R.id.achievementIconView, R.id.achievementTextView -> {
                if (friend.userId == 0L) {
                    return
                }
                // The achievements screen gets the bound friend's id and nickname, not the userId
                // extra, so it only opens once friend data has arrived.
                val intent = Intent(this, AchievementsActivity::class.java)
                intent.putExtra("userId", friend.userId)
                intent.putExtra("nickname", friend.nickname)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        if (::binding.isInitialized) {
            binding.personView.apply {
                cancelAnimation()
                removeAllUpdateListeners()
                removeAllAnimatorListeners()
            }
        }
        super.onDestroy()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    // 调整布局
    private fun adjustLayoutSafely() = kotlin.runCatching(::adjustLayout)

    // 跳转到第一个访客的首页
    private fun jumpToVisitor(visitUsers: ArrayList<VisitUser>?) {
        if (visitUsers.isNullOrEmpty()) {
            return
        }

        // Only the first visitor is used. This page starts a new page for that user, with no
        // transition, and then finishes itself, so the back stack does not grow.
        val item = visitUsers[0]
        val intent = Intent(this, OthersIndexPageActivity::class.java).apply {
            putExtra("userId", item.userId)
        }
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    // 加载下一页事件数据
    private fun loadNextPage(listEmpty: Boolean) {
        // The page number comes from pageIndex alone. listEmpty is not read.
        viewModel.loadPage(userId, pageIndex + 1)
    }

    // 显示被抵制的弹框
    private fun showBeResistedDialog(collectEnergyResult: CollectEnergyResult) {
        // The dialog is built and shown inside runCatching, so a failure while showing it is
        // dropped silently. The listener is attached after show() and before any button can be
        // tapped.
        kotlin.runCatching {
            val dialog = BeResistedDialog(this)
            dialog.show()
            dialog.listener = object : BeResistedDialog.BeResistedListener {
                override fun onPositiveClick(dialog: BeResistedDialog) {
                    takeAWalk()
                    dialog.dismiss()
                }

                override fun onNegativeClick(dialog: BeResistedDialog) {
                    dialog.dismiss()
                }
            }
            dialog.setButtonsVisible(true, true)
            dialog.setTitle(R.string.cdc_pc_be_resisted)
            // The hint text is filled in with the currently bound friend's nickname.
            dialog.setContentText(dialog.context.resources.getString(R.string.cdc_pc_be_resisted_hint, friend.nickname))
            dialog.setNegativeText(R.string.cdc_pc_i_know)
            dialog.setPositiveText(R.string.cdc_pc_take_a_walk)
        }
    }

    // 当滚动到底部时
    private fun onScrollBottom(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // After an empty page has set noMoreData, scrolling triggers no further loads until
        // reloadPage clears the flag.
        if (noMoreData) {
            return
        }
        // 判断是否滑到底部
        if (scrollY == view.getChildAt(0).measuredHeight - view.measuredHeight) {
            viewModel.loadPage(userId, pageIndex + 1)
        }
    }

    /**
     * Reads the remaining walk count from CDPointsCenter.user. When it is 0 or less, the user gets
     * a toast and this page closes instead of a walk task being launched.
     */
    fun takeAWalk() {
        if (CDPointsCenter.user.takeAWalkLeftTimes > 0) {
            viewModel.launchTask(TakeAWalkAction(viewModel))
        } else {
            PointsUtils.showToast(R.string.cdc_pc_not_enough_take_a_walk_times)
            finish()
        }
    }

    /**
     * Needs binding.root to have its measured height, which is why onCreate calls it through post
     * after layout.
     */
    fun adjustLayout() {
        // Devices with a screen of 5.5 inches or less get the smaller margins, both for the button
        // and for the person area.
        val isSmallPhone = PointsUtils.getScreenInches(this) <= 5.5

        // 如果是屏幕是5.5寸及以下的机型，则减少『去走走』按钮的底部边距
        if (isSmallPhone) {
            // Clones the person group's current constraints, changes only the take-a-walk button's
            // bottom margin, and applies the result back.
            val set = ConstraintSet()
            set.clone(binding.personGroupView)
            set.getParameters(R.id.takeAWalkView)
                .layout.bottomMargin = resources
                .getDimension(R.dimen.cdc_pc_others_index_take_a_walk_small_margin)
                .toInt()
            set.applyTo(binding.personGroupView)
        } else {
            val set = ConstraintSet()
            set.clone(binding.personGroupView)
            set.getParameters(R.id.takeAWalkView)
                .layout.bottomMargin = resources
                .getDimension(R.dimen.cdc_pc_others_index_take_a_walk_margin)
                .toInt()
            set.applyTo(binding.personGroupView)
        }

        // 调整人物区域的高度
        val takeAWalkViewMargin = if (isSmallPhone) {
            resources.getDimension(R.dimen.cdc_pc_others_index_person_group_small_margin)
        } else {
            resources.getDimension(R.dimen.cdc_pc_others_index_person_group_margin)
        }.toInt()
        val layoutParams = binding.personGroupView.layoutParams
        // The person area fills the scroll view's height minus a margin. For example, a 2000 px
        // root with a 300 px margin gives 1700 px, which leaves the rest of the screen for the
        // content below.
        layoutParams.height = binding.root.height - takeAWalkViewMargin
        binding.personGroupView.layoutParams = layoutParams
    }

    private fun requestLayoutSafely() {
        binding.profileDonateValueView.requestLayout()
    }

    // 加载新的事件列表
    private fun onEventsLoaded(newEvents: ArrayList<Event?>?) {
        // The page counter goes up before the result is looked at, so the first response after a
        // start or reload sees pageIndex == 1.
        pageIndex += 1
        if (newEvents.isNullOrEmpty()) {
            noMoreData = true
            // An empty first page (a reload included) empties the list.
            if (pageIndex == 1) adapter.setData(arrayListOf())
            adapter.showNoMore()
        } else {
            if (pageIndex == 1) {
                // Page 1 replaces the list and later pages add to it.
                adapter.setData(newEvents)
            } else {
                adapter.addData(newEvents)
            }
        }
        // The empty-state group is shown whenever the adapter reports no items after this update.
        binding.emptyGroupView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    // 更新『去走走』次数
    private fun updateTakeAWalkText(user: User) {
        val oldText = getString(R.string.cdc_pc_take_a_walk)
        // Two lines: the button label, then the remaining walk count from the emitted user.
        val newText = "$oldText\n${getString(R.string.cdc_pc_placeholder_times, "${user.takeAWalkLeftTimes}")}"
        binding.takeAWalkView.text = newText
    }

    // 采摘回调
    private fun onCollectResult(collectUserEnergyBallResult: CollectEnergyResult) {
        // Any exception raised while updating the ball is swallowed here.
        kotlin.runCatching {
            updateEnergyBall(collectUserEnergyBallResult)
        }
    }

    // 刷新页面
    private fun scheduleReload(s: String?) {
        // 延迟500毫秒后刷新
        Handler().postDelayed(::reloadPage, 500)
    }

    private fun reloadPage() {
        runCatching {
            // Resetting to 0 makes the next response count as page 1, replacing the list rather
            // than appending; paging starts over.
            pageIndex = 0
            noMoreData = false
            viewModel.loadPage(userId, pageIndex + 1)
        }
    }

    // 点击能量球事件
    private fun onEnergyBallClick(view: View?) {
        // The cast assumes the handler is only attached to EnergyBallViews, which is how onCreate
        // registers it.
        val energyBallView = view as EnergyBallView
        val energyBall = energyBallView.energyBall
        if (energyBall != null) {
            // A collect task is launched only for a bound ball whose status is 1 and whose vipType
            // is 0. Every other ball ignores taps.
            if (energyBall.status != 1) {
                return
            }
            if (energyBall.vipType != 0) {
                return
            }
            // An untagged view falls back to slot 0.
            val index = (energyBallView.tag ?: 0) as Int
            viewModel.launchTask(CollectEnergyBallAction(energyBall, index))
        }
    }

    // 监听数据源
    fun observeData() {
        // 监听用户数据变化
        CDPointsCenter.userObservable.observe(this, ::updateTakeAWalkText)
        // 监听采摘成功回调
        LiveEventBus.get("collectOthersEnergyBallSuccess_cdc_pc", CollectEnergyResult::class.java).observe(this, ::onCollectResult)
        // 监听采摘失败-被抵制的回调
        LiveEventBus.get("collectOthersEnergyBallBeResisted_cdc_pc", CollectEnergyResult::class.java).observe(this, ::showBeResistedDialog)
        // 监听刷新页面回调
        LiveEventBus.get<String>("updateOthersPage_cdc_pc").observe(this, ::scheduleReload)

        // Friend, ball and event data arrive separately, and each observer updates only its own
        // part of the page.
        viewModel.friendLiveData.observe(this, ::bindFriend)
        viewModel.energyBallsLiveData.observe(this, ::bindEnergyBalls)
        viewModel.eventsLiveData.observe(this, ::onEventsLoaded)

        // 访客数据，跳转到第一个访客
        viewModel.visitorsLiveData.observe(this, ::jumpToVisitor)
    }

    private fun bindFriend(friend: Friend) {
        this.friend = friend
        // 绑定头像
        Glide.with(binding.profileHeadView).load(friend.headUrl).into(binding.profileHeadView)
        // 绑定支持了多少本书
        binding.profileDonateValueView.text = getString(R.string.cdc_pc_has_donated_books_placeholder, "${friend.donateNum}")
        // 重新请求布局
        binding.profileDonateValueView.post { requestLayoutSafely() }
        // 绑定点赞数目
        binding.thumbUpCountView.text = friend.thumbUpNum
        // 绑定是否已经点赞
        binding.thumbUpBtn.isSelected = friend.hasThumbUp
        // A thumb-up that already exists disables both thumb views, and isSelected shows the liked
        // state.
        binding.thumbUpBtn.isEnabled = !friend.hasThumbUp
        binding.thumbUpCountView.isEnabled = !friend.hasThumbUp

        // The achievement entry is shown only when the donation count is positive.
        if (friend.donateNum > 0) {
            binding.achievementIconView.visibility = View.VISIBLE
            binding.achievementTextView.visibility = View.VISIBLE
        } else {
            binding.achievementIconView.visibility = View.GONE
            binding.achievementTextView.visibility = View.GONE
        }
    }

    // 绑定能量球数据
    private fun bindEnergyBalls(balls: ArrayList<EnergyBall?>) {
        this.energyBalls = balls
        // 绑定好友能量球
        binding.energyBall0View.bindEnergyBall(energyBalls.getOrNull(0))
        // getOrNull passes null to every view past the end of the list. For example, a list of 4
        // balls binds null to slots 4 and 5, and any balls after index 5 are never shown.
        binding.energyBall1View.bindEnergyBall(energyBalls.getOrNull(1))
        binding.energyBall2View.bindEnergyBall(energyBalls.getOrNull(2))
        binding.energyBall3View.bindEnergyBall(energyBalls.getOrNull(3))
        binding.energyBall4View.bindEnergyBall(energyBalls.getOrNull(4))
        binding.energyBall5View.bindEnergyBall(energyBalls.getOrNull(5))

        // 所有能量球都绑定完后再播放人物动画
        binding.personView.apply {
            visibility = View.VISIBLE
            playAnimation()
        }
    }

    // 更新能量球的状态
    fun updateEnergyBall(result: CollectEnergyResult) {
        // 根据position查找对应的能量球
        val energyBallView = when(result.position) {
            // Positions 1 to 5 map to their views. Any other value, including 0, negative numbers
            // or numbers above 5, falls to energyBall0View.
            1 -> binding.energyBall1View
            2 -> binding.energyBall2View
            3 -> binding.energyBall3View
            4 -> binding.energyBall4View
            5 -> binding.energyBall5View
            else -> binding.energyBall0View
        }
        // 没有当前能量球时隐藏加分文本，否则显示获得的能量
        if (energyBallView.energyBall == null) {
            energyBallView.gainTextView.visibility = View.GONE
        } else {
            // The gain label shows the collected energy with a plus sign, filled into the gram
            // format string.
            val text = "+${energyBallView.context.getString(R.string.cdc_pc_gram_placeholder, "${result.energy}")}"
            energyBallView.gainTextView.text = text
            energyBallView.gainTextView.visibility = View.VISIBLE
        }
        // 更新能量球效果
        Handler().postDelayed({ updateBallView(energyBallView, result) }, 500)

        // 弹出『小贴士』弹框
        val preference = PointsUtils.getPreferences()
        val hasConfirmedMyTipView = preference.getBoolean("hasConfirmedOthersTipView", false)
        // The tip bubble is shown at most once per activity instance, and never once the
        // take-a-walk button has saved the preference flag. It hides itself after 3000 ms.
        if (!hasShownTipDialog && !hasConfirmedMyTipView) {
            hasShownTipDialog = true
            binding.tipDialogView.visibility = View.VISIBLE
            binding.tipDialogView.postDelayed({ hideTipDialog() }, 3000)
        }
    }

    /**
     * Rebinding runs inside runCatching because it is delayed and may run after the view is gone.
     */
    private fun updateBallView(ballView: EnergyBallView, result: CollectEnergyResult) = kotlin.runCatching {
        ballView.bindEnergyBall(result.newEnergyBall)
    }

    private fun hideTipDialog() = kotlin.runCatching {
        binding.tipDialogView.visibility = View.GONE
    }

    companion object {

        /**
         * Does nothing when context is null. The id is passed under the same "userId" key that
         * onCreate reads.
         */
        fun start(context: Context?, userId: Long) {
            if (context == null) {
                return
            }
            val intent = Intent(context, OthersIndexPageActivity::class.java)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }
    }

}
