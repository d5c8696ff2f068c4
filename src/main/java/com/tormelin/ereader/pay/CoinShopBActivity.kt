/*
 * Shows a recharge page with three product groups (SVIP cards, daily coin bundle cards and coin
 * items), a payment-type picker, a coupon row and a double-coins countdown, and starts a purchase
 * through PayBizManager when a product is tapped. Page data arrives through
 * CoinShopViewModel.payResult. bindPage stores the raw lists, and rebuildDisplayLists derives
 * display copies that are filtered and re-keyed for the selected payment type; the update methods
 * push those copies into adapters and set section visibility. Picking a payment type, picking a
 * coupon or marking items as exposed re-runs that path locally without a reload. Countdown or card
 * expiry, the rechargeSuccess event and a result for request code 198765 all fetch the page again.
 */
package com.tormelin.ereader.pay

import result.PayResult
import helper.PayHelper
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.model.CouponItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.ui.activity.CouponActivity
import com.tormelin.ereader.ui.fragment.DailyCoinsBundleGiftDialogFragment
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleBPaymentListAdapter
import com.tormelin.ereader.util.AppHelper
import com.tormelin.ereader.util.RecyclerViewHelper
import com.tormelin.ereader.util.TextCountDownTimer
import com.tormelin.ereader.viewmodel.CoinShopViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.LinkClickListener
import com.tormelin.ereader.web.LinkTagHandler
import com.tormelin.ereader.widget.ObservableScrollView
import com.tormelin.ereader3.pt.R
import com.gongwen.marqueen.MarqueeView
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.regex.Pattern

/**
 * Implements View.OnClickListener so that one onClick handles five views registered in
 * doOnCreated: the unfold button, the coupon row and three legal links.
 */
class CoinShopBActivity : BaseBusActivity(), View.OnClickListener {

    /**
     * Read from intent extras in doOnCreated, with "" as the fallback. Passed on to every
     * loadPage, refresh and pay call so reloads and purchases keep the same context.
     */
    private var fromSource = ""
    private var bookId = ""
    /**
     * Stays -1 when the extra is missing. It is forwarded unchanged to PayBizManager.pay.
     */
    private var rechargeTarget = -1

    /**
     * Ensures onResume reports load timing once. pageStartTime is captured as the first step of
     * doOnCreated, so the reported latency covers view setup and the first resume.
     */
    private var reportedPageLoad = false
    private var pageStartTime = 0L

    /**
     * Most recently bound page. The click handlers read page.paySource at tap time, so a purchase
     * always uses the source of the latest bind.
     */
    private var page = CoinShopPage()
    /**
     * Raw server lists, replaced on every bindPage. markExposedItems mutates their needExpose
     * flags, and rebuildDisplayLists reads from them.
     */
    private var coinItems = ArrayList<CoinShopItem>()
    private var dailyBundleCards = ArrayList<DailyCoinsBundleBCardInfo>()
    private var svipCards = ArrayList<SVIPCardInfo>()
    private var paymentTypes = ArrayList<PaymentTypeInfo>()

    /**
     * Derived lists handed to the adapters. They are cleared and refilled in place, never
     * reassigned. When the page has no payment types, they hold the same objects as the raw lists
     * instead of copies.
     */
    private var displayCoinItems = ArrayList<CoinShopItem>()
    private var displayDailyBundleCards = ArrayList<DailyCoinsBundleBCardInfo>()
    private var displaySvipCards = ArrayList<SVIPCardInfo>()

    /**
     * Placeholder marked isLocal until bindPage selects a real type. Its minMoney and code drive
     * the filtering and re-keying in rebuildDisplayLists.
     */
    private var selectedPayment = PaymentTypeInfo(isLocal = true)
    /**
     * isLocal means no coupon is chosen, and updateCoinList then leaves the coin items' coupon
     * fields alone. bindPage resets it to this placeholder on every bind.
     */
    private var selectedCoupon = CouponItem(isLocal = true)
    /**
     * Starts true and becomes false only after the unfold button is clicked. From then on,
     * updateDoubleCoinsHint keeps the button hidden for the rest of the activity's life.
     */
    private var dailyBundleCollapsed = true

    private val coinShopViewModel by lazy { getViewModel(CoinShopViewModel::class.java) }
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Registered in doOnCreated, because AndroidX requires launchers to be registered before the
     * activity is started.
     */
    private lateinit var couponLauncher: ActivityResultLauncher<Intent>

    private lateinit var svipCardViewPager: ViewPager2
    private lateinit var dailyCoinsBundleViewPager: ViewPager2
    private lateinit var dailyCoinsBundleUnfoldBtn: TextView
    private lateinit var marqueeView: MarqueeView<LinearLayout, MarqueeMsg>

    private lateinit var dailyCoinsBundleViewPagerContainer: View
    private lateinit var svipCardViewPagerContainer: View
    private lateinit var subscribeGroupView: View

    private lateinit var coinListGroupView: View
    private lateinit var doubleCoinsHintView: TextView
    private lateinit var doubleCoinsCountdownView: TextView
    /**
     * Nullable because the countdown may never start. Any existing timer is cancelled before a
     * replacement is created and again in onDestroy.
     */
    private var countDownTimer: TextCountDownTimer<TextView>? = null
    private lateinit var coinRecyclerView: RecyclerView
    private lateinit var couponGroupView: View
    private lateinit var couponNameView: TextView
    private lateinit var paymentGroupView: View
    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var rootScrollView: ObservableScrollView

    private val dailyBundleAdapter by lazy { CoinShopBundleCardBAdapter() }
    private val svipAdapter by lazy { SVIPCardAdapter() }
    private val coinListAdapter by lazy { CoinShopCoinBListAdapter() }
    private val paymentListAdapter by lazy { DailyCoinsBundleBPaymentListAdapter() }

    /**
     * 15dp computed once from the application context. It becomes the horizontal padding of both
     * pagers' inner RecyclerViews, so the neighbouring cards peek in at the sides.
     */
    private val padding = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 15f)

    companion object {
        // Returns silently when activity is null. Puts four extras into the intent; doOnCreated
        // reads from, bookId and rechargeTarget.
        fun start(
            activity: Activity?,
            from: String?,
            bookId: String?,
            sendId: String? = "",
            rechargeTarget: Int = -1
        ) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, CoinShopBActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("bookId", bookId)
            intent.putExtra("sendId", sendId)
            intent.putExtra("rechargeTarget", rechargeTarget)
            activity.startActivity(intent)
        }

        // Sets no from or bookId extra, so doOnCreated falls back to "" for both.
        fun startWithSendId(activity: Activity?, sendId: String? = "", rechargeTarget: Int = -1) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, CoinShopBActivity::class.java)
            intent.putExtra("sendId", sendId)
            intent.putExtra("rechargeTarget", rechargeTarget)
            activity.startActivity(intent)
        }
    }

    /**
     * Reports exposure once the coin list settles to idle. The isInitialized check ensures the
     * lateinit list is assigned before its visibility is read.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                this@CoinShopBActivity::coinRecyclerView.isInitialized &&
                coinRecyclerView.visibility == View.VISIBLE
            ) {
                reportExposedItems()
            }
        }
    }

    private class PayHelpLinkClickListener : LinkClickListener() {
        override fun onLinkClick(tv: View, clickPosition: Int) {
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_coin_shop_b
    }

    /**
     * Order matters here. Views and listeners are wired first, then the coupon launcher and the
     * observers. Only after that is the progress dialog shown and the pay config and page load
     * requested, so the results find their observers in place.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        pageStartTime = System.currentTimeMillis()

        // intent is read null-safely, and each value falls back to the default when the extra is
        // absent.
        fromSource = intent?.getStringExtra("from") ?: ""
        bookId = intent?.getStringExtra("bookId") ?: ""
        rechargeTarget = intent?.getIntExtra("rechargeTarget", -1) ?: -1

        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleView).setText(R.string.recharge_center)

        rootScrollView = findViewById(R.id.rootScrollView)
        rootScrollView.setOnScrollListener(object : ObservableScrollView.OnScrollListener {
            override fun onScrollDirectionChanged(
                view: ObservableScrollView,
                isDown: Boolean,
                deltaX: Int,
                deltaY: Int,
                x: Int,
                y: Int
            ) {
            }

            // The outer page scroll reuses RecyclerView.SCROLL_STATE_IDLE as its idle value. When
            // it settles with the coin list visible, the newly scrolled-in rows are reported.
            override fun onScrollChanged(view: ObservableScrollView, scrollState: Int) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && coinRecyclerView.visibility == View.VISIBLE) {
                    reportExposedItems()
                }
            }
        })

        subscribeGroupView = findViewById(R.id.subscribeGroupView)
        dailyCoinsBundleViewPagerContainer = findViewById(R.id.dailyCoinsBundleViewPagerContainer)
        svipCardViewPagerContainer = findViewById(R.id.svipCardViewPagerContainer)
        dailyCoinsBundleUnfoldBtn = findViewById(R.id.dailyCoinsBundleUnfoldBtn)
        dailyCoinsBundleUnfoldBtn.setOnClickListener(this)

        // The clicked child view's id decides the action. rootView buys the bundle.
        // giftContentViewGroup and illustrateIconView open the same gift dialog and differ only in
        // the position value sent with the click report.
        dailyBundleAdapter.listener = object : CoinShopBundleCardBAdapter.OnItemClickListener() {
            override fun onBuyClick(adapter: CoinShopBundleCardBAdapter, view: View, position: Int) {
                val item = adapter.getItem(position) ?: return
                when (view.id) {
                    R.id.rootView -> {
                        SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                        // Request code 198765 is the value onActivityResult checks before
                        // reloading. Only bundle purchases pass the "rechargeExtParamCoinBundle"
                        // argument, and the coupon id is fixed at "0".
                        PayBizManager.pay(
                            this@CoinShopBActivity,
                            198765,
                            item.code,
                            PayRequestItem(
                                item.id,
                                item.itemId,
                                item.shopItemId.toString(),
                                item.price.toString(),
                                "",
                                "0",
                                page.paySource,
                                item.payCustomData
                            ),
                            selectedPayment,
                            rechargeTarget,
                            "rechargeExtParamCoinBundle",
                            fromSource,
                            bookId
                        )
                    }
                    R.id.giftContentViewGroup -> {
                        val fragment = DailyCoinsBundleGiftDialogFragment.newInstance(false, item)
                        fragment.show(supportFragmentManager, "dailyCoinsBundleGiftDialogFragment")
                        val paramMap = HashMap<String, Any>()
                        paramMap["position"] = 40170102L
                        paramMap["serial"] = item.price
                        SensorsDataHelper.reportCDClick(paramMap)
                    }
                    R.id.illustrateIconView -> {
                        val fragment = DailyCoinsBundleGiftDialogFragment.newInstance(false, item)
                        fragment.show(supportFragmentManager, "dailyCoinsBundleGiftDialogFragment")
                        val paramMap = HashMap<String, Any>()
                        paramMap["position"] = 40170101L
                        paramMap["serial"] = item.price
                        SensorsDataHelper.reportCDClick(paramMap)
                    }
                }
            }

            // An expired bundle card triggers a full page load, so server data replaces the stale
            // card.
            override fun onExpired() {
                coinShopViewModel.loadPage(fromSource, bookId)
            }
        }

        svipAdapter.setOnItemClickListener(object : SVIPCardAdapter.OnItemClickListener {
            override fun onBuyClick(adapter: SVIPCardAdapter, view: View, position: Int) {
                val item = adapter.getItem(position) ?: return
                SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                // Same pay flow as bundles, with coupon id "0" and no extra parameter. fromSource
                // and bookId are passed by name.
                PayBizManager.pay(
                    this@CoinShopBActivity,
                    198765,
                    item.code,
                    PayRequestItem(
                        item.id,
                        item.itemId,
                        item.shopItemId.toString(),
                        item.price.toString(),
                        "",
                        "0",
                        page.paySource,
                        item.payCustomData
                    ),
                    selectedPayment,
                    rechargeTarget,
                    fromSource = fromSource,
                    bookId = bookId
                )
            }

            // Shows the card's ruleText in a popup anchored to the tapped view. showRulePopup
            // ignores null or blank rules.
            override fun onQuestionClick(adapter: SVIPCardAdapter, view: View, position: Int) {
                val item = adapter.getItem(position) ?: return
                showRulePopup(view, item.ruleText)
            }

            override fun onCountdownFinished() {
                coinShopViewModel.loadPage(fromSource, bookId)
            }
        })

        marqueeView = findViewById(R.id.marqueeView)

        svipCardViewPager = findViewById(R.id.svipCardViewPager)
        // Both pagers share this setup. Software layer and disabled child clipping let card
        // content draw outside its bounds. offscreenPageLimit 3 keeps nearby pages laid out, so
        // the peeking cards are present.
        svipCardViewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        svipCardViewPager.clipChildren = false
        svipCardViewPager.offscreenPageLimit = 3
        svipCardViewPager.adapter = svipAdapter

        // ViewPager2 hosts its pages in a RecyclerView at child index 0, which this cast relies
        // on. Padding with clipToPadding off exposes the side cards, and the decoration adds a
        // 15dp gap between them.
        val svipRecycler = svipCardViewPager.getChildAt(0) as RecyclerView
        svipRecycler.clipToPadding = false
        svipRecycler.clipChildren = false
        svipRecycler.setPadding(padding, 0, padding, 0)
        svipRecycler.addItemDecoration(
            SpacesItemDecoration(DisplayUtil.dp2pxInt(this@CoinShopBActivity, 15f))
        )
        svipCardViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Only the current page counts as exposed, so each selection reports that card and
            // then re-collects exposure keys for all sections.
            override fun onPageSelected(position: Int) {
                svipAdapter.getItem(position)?.let {
                    SensorsDataHelper.reportCDExposure(40170400L, arrayListOf(it.cdTrackPosition))
                }
                reportExposedItems()
            }
        })

        dailyCoinsBundleViewPager = findViewById(R.id.dailyCoinsBundleViewPager)
        dailyCoinsBundleViewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        dailyCoinsBundleViewPager.clipChildren = false
        dailyCoinsBundleViewPager.offscreenPageLimit = 3
        dailyCoinsBundleViewPager.adapter = dailyBundleAdapter

        val dailyRecycler = dailyCoinsBundleViewPager.getChildAt(0) as RecyclerView
        dailyRecycler.clipToPadding = false
        dailyRecycler.clipChildren = false
        dailyRecycler.setPadding(padding, 0, padding, 0)
        dailyRecycler.addItemDecoration(
            SpacesItemDecoration(DisplayUtil.dp2pxInt(this@CoinShopBActivity, 15f))
        )
        dailyCoinsBundleViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Besides the card exposure, a separate gift exposure is sent when the card has
                // extra rewards. It uses the same position value that the gift-content click
                // reports.
                dailyBundleAdapter.getItem(position)?.let {
                    SensorsDataHelper.reportCDExposure(40170100L, arrayListOf(it.cdTrackPosition))

                    val extCardRewards = it.extCardRewards
                    if (!extCardRewards.isNullOrEmpty()) {
                        val paramMap = HashMap<String, Any>()
                        paramMap["position"] = 40170102L
                        paramMap["serial"] = it.price
                        SensorsDataHelper.reportCDExposureWithMapToSingleList(40170102L, paramMap)
                    }
                }
                reportExposedItems()
            }
        })

        coinListGroupView = findViewById(R.id.coinListGroupView)
        doubleCoinsHintView = findViewById(R.id.doubleCoinsHintView)
        doubleCoinsCountdownView = findViewById(R.id.doubleCoinsCountdownView)
        // Both stay hidden until startCountdown finds a positive remaining time and a visible coin
        // list.
        doubleCoinsHintView.visibility = View.GONE
        doubleCoinsCountdownView.visibility = View.GONE
        coinListAdapter.listener = object : CoinShopCoinBListAdapter.ItemClickListener {
            override fun onItemClick(adapter: CoinShopCoinBListAdapter, view: View, position: Int) {
                // item.couponId comes from updateCoinList. It is the chosen coupon's id when the
                // coupon applies to this item and "" when it does not.
                val item = coinListAdapter.getItem(position) ?: return
                SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                PayBizManager.pay(
                    this@CoinShopBActivity,
                    198765,
                    item.code,
                    PayRequestItem(
                        item.id,
                        item.itemId,
                        item.shopItemId.toString(),
                        item.price.toString(),
                        "",
                        item.couponId,
                        page.paySource,
                        item.payCustomData
                    ),
                    selectedPayment,
                    rechargeTarget,
                    fromSource = fromSource,
                    bookId = bookId
                )
            }

            // An expired coin item reloads the whole page.
            override fun onExpired() {
                coinShopViewModel.loadPage(fromSource, bookId)
            }
        }

        coinRecyclerView = findViewById(R.id.coinRecyclerView)
        coinRecyclerView.adapter = coinListAdapter
        coinRecyclerView.setHasFixedSize(true)
        // Rows scrolled into view inside the list are reported through scrollListener.
        coinRecyclerView.addOnScrollListener(scrollListener)

        couponGroupView = findViewById<View>(R.id.couponGroupView)
        couponGroupView.setOnClickListener(this)
        // Hidden until the first successful bindPage, which always makes it visible.
        couponGroupView.visibility = View.GONE

        couponNameView = findViewById<TextView>(R.id.couponNameView)

        paymentGroupView = findViewById<View>(R.id.paymentGroupView)

        // Switching payment type only re-derives and redraws; nothing is refetched.
        // rebuildDisplayLists must run first. updateDoubleCoinsHint must run before
        // updateDailyBundlePager, because the pager hides itself while the unfold button is
        // visible.
        paymentListAdapter.setOnItemClickListener { _, _, position ->
            val item = paymentListAdapter.getItem(position) ?: return@setOnItemClickListener
            paymentListAdapter.setSelectedPosition(position)
            selectedPayment = item
            rebuildDisplayLists()
            updateDoubleCoinsHint()
            updateSvipCardPager()
            updateDailyBundlePager()
            updateCoinList()
        }

        // Horizontal gap between payment type items
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The first item gets no offset, so the 8dp gap falls only between neighbours. For
                // three items the left offsets are 0, 8dp and 8dp.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = 8.dp
                }
            }
        }
        paymentRecyclerView = findViewById<RecyclerView>(R.id.paymentRecyclerView)
        paymentRecyclerView.addItemDecoration(itemDecoration)
        paymentRecyclerView.layoutManager = LinearLayoutManager(paymentRecyclerView.context, RecyclerView.HORIZONTAL, false)
        paymentRecyclerView.adapter = paymentListAdapter

        // LinkTagHandler turns the string's link tags into clickable spans. LinkMovementMethod
        // makes them respond to touch, and isFocusable false leaves the view out of focus
        // handling.
        val captionSpanned = Html.fromHtml(resources.getString(R.string.pay_help_hint_2), null, LinkTagHandler(PayHelpLinkClickListener()))
        findViewById<TextView>(R.id.payHelpHintView).apply {
            setTextColor(Color.parseColor("#666666"))
            text = captionSpanned
            isFocusable = false
            movementMethod = LinkMovementMethod.getInstance()
        }

        val contentSpanned = Html.fromHtml(resources.getString(R.string.auto_renewal_content_hint), null, LinkTagHandler(object : LinkClickListener() {
            // Only the link at clickPosition 1 does anything. It opens the subscription-management
            // URL from the server config, and only when that URL is not blank.
            override fun onLinkClick(tv: View, clickPosition: Int) {
                if (clickPosition == 1) {
                    val googlePlaySubscriptionManagerUrl = ServerConfigManager.getServerConfig().googlePlaySubscriptionManagerUrl
                    if (!googlePlaySubscriptionManagerUrl.isNullOrBlank()) {
                        CDWebViewActivity.start(this@CoinShopBActivity, googlePlaySubscriptionManagerUrl)
                    }
                }
            }
        }))

        findViewById<TextView>(R.id.autoRenewalContentView).apply {
            text = contentSpanned
            isFocusable = false
            movementMethod = LinkMovementMethod.getInstance()
        }

        findViewById<TextView>(R.id.termsOfServiceView).apply {
            // Assigning flags replaces every paint flag, anti-aliasing included, so it is turned
            // back on right after. The same pair is repeated for the other two links.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@CoinShopBActivity)
        }

        findViewById<TextView>(R.id.privacyPolicyView).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@CoinShopBActivity)
        }

        findViewById<TextView>(R.id.autoRenewalAgreementView).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@CoinShopBActivity)
        }

        // In Chinese that is not traditional, the auto-renewal title, text and agreement link are
        // hidden.
        if (CDConfigs.isChineseLanguage() && !CDConfigs.isTraditionalChinese) {
            findViewById<View>(R.id.autoRenewalContentTitleView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalContentView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalAgreementView).visibility = View.GONE
        }

        // Acts only on RESULT_OK with a non-null "result" parcelable; anything else keeps the
        // previous coupon. updateCoinList then applies the coupon to the current display items.
        // Later rebuilds produce fresh copies, and the next updateCoinList applies it again
        // because selectedCoupon persists.
        couponLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val resultItem = result.data?.getParcelableExtra<CouponItem>("result")
                if (resultItem != null) {
                    selectedCoupon = resultItem
                    updateCoinList()
                }
            }
        }

        observeViewModel()

        // Dismissed on the first payResult emission of any kind, including Loading.
        progressDialog = SimpleProgressDialog(this).apply { show() }

        coinShopViewModel.preparePayConfig()

        // Turns on PayHelper's loading display for the payment steps that follow.
        PayHelper.Loading.setLoadingEnabled(true)

        coinShopViewModel.loadPage(fromSource, bookId)

        // Page-level exposure, sent once per creation.
        SensorsDataHelper.reportCDExposure(40170000L)
    }

    private fun observeViewModel() {
        // A successful recharge calls refresh rather than loadPage. The failure and cancel events
        // are observed with no action.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this) {
                coinShopViewModel.refresh(fromSource, bookId)
            }

        LiveEventBus.get("rechargeFailed", LocalRechargeResult::class.java)
            .observe(this) {
            }

        LiveEventBus.get("rechargeCancel", LocalRechargeResult::class.java)
            .observe(this) {
            }

        // Success with null data hides every section, and startCountdown(0) cancels any running
        // timer and hides its views. An error shows its message as a toast when non-blank and
        // leaves the current content in place.
        coinShopViewModel.payResult.observe(this) { result ->
            progressDialog.dismiss()
            when (result) {
                is PayResult.Loading -> {
                }
                is PayResult.Success -> {
                    val pageData = result.data
                    if (pageData != null) {
                        bindPage(pageData)
                    } else {
                        subscribeGroupView.visibility = View.GONE
                        coinListGroupView.visibility = View.GONE
                        couponGroupView.visibility = View.GONE
                        paymentGroupView.visibility = View.GONE
                        startCountdown(0L)
                    }
                }
                is PayResult.Error -> {
                    val message = result.error?.message
                    if (!message.isNullOrBlank()) {
                        ToastUtil.showToast(this@CoinShopBActivity, message)
                    }
                }
                else -> {}
            }
        }

        // The view model echoes back keys it accepted from reportExposed. markExposedItems then
        // clears those items so they are not sent again.
        coinShopViewModel.exposedKeys.observe(this) { keys ->
            if (!keys.isNullOrEmpty()) {
                markExposedItems(keys)
            }
        }
    }

    /**
     * The pager is hidden when no SVIP card passes the payment filter. Its height takes the larger
     * design value when any card is free. Every call resets it to the first page.
     */
    private fun updateSvipCardPager() {
        if (displaySvipCards.isEmpty()) {
            svipCardViewPagerContainer.gone()
            return
        }
        svipCardViewPagerContainer.visible()
        val needExpandHeight = displaySvipCards.any { it.isFree }

        val layoutParams = svipCardViewPager.layoutParams
        if (needExpandHeight) {
            layoutParams.height = DisplayUtil.dp2pxIntInStrictDesignSize(this@CoinShopBActivity, 360, 88F)
            svipCardViewPager.layoutParams = layoutParams
        } else {
            layoutParams.height = DisplayUtil.dp2pxIntInStrictDesignSize(this@CoinShopBActivity, 360, 75F)
            svipCardViewPager.layoutParams = layoutParams
        }
        svipAdapter.setCards(displaySvipCards)
        svipCardViewPager.setCurrentItem(0)
    }

    /**
     * A set gives constant-time key lookups. Only items still marked needExpose and whose costKey
     * came back are cleared and stamped with the current time. The display lists are then rebuilt
     * from the updated raw lists and handed to the adapters directly, without the pager update
     * methods, so pager positions are not reset.
     */
    private fun markExposedItems(keys: ArrayList<String>) {
        val exposedKeySet = keys.toHashSet()

        svipCards.forEach {
            if (it.needExpose && it.costKey in exposedKeySet) {
                it.needExpose = false
                it.lastUpdateTime = System.currentTimeMillis()
            }
        }
        coinItems.forEach {
            if (it.needExpose && it.costKey in exposedKeySet) {
                it.needExpose = false
                it.lastUpdateTime = System.currentTimeMillis()
            }
        }
        dailyBundleCards.forEach {
            if (it.needExpose && it.costKey in exposedKeySet) {
                it.needExpose = false
                it.lastUpdateTime = System.currentTimeMillis()
            }
        }

        rebuildDisplayLists()
        svipAdapter.setCards(displaySvipCards)
        updateCoinList()
        dailyBundleAdapter.setCards(displayDailyBundleCards)
    }

    /**
     * The marquee shows only when the page has messages and the unfold button is not visible. It
     * flips only when the factory holds more than one message; a single message stays static.
     */
    private fun updateMarquee() {
        val isNotEmpty = !page.marquee.isNullOrEmpty()
        if (isNotEmpty && dailyCoinsBundleUnfoldBtn.visibility != View.VISIBLE) {
            marqueeView.visibility = View.VISIBLE

            val factory = MarqueeViewFactory(this)
            factory.setData(page.marquee)
            marqueeView.setMarqueeFactory(factory)

            if (factory.getData().size > 1) marqueeView.startFlipping() else marqueeView.stopFlipping()
            return
        }
        marqueeView.stopFlipping()
        marqueeView.visibility = View.GONE
    }

    /**
     * The group hides when no coin item passes the payment filter. When a real coupon is chosen,
     * each item either takes the coupon's id, remark and icon or has them blanked. For example,
     * with needCharge 10, an item priced 5 is blanked, while a couponable item priced 20 gets the
     * coupon unless donotUse is set.
     */
    private fun updateCoinList() {
        if (displayCoinItems.isEmpty()) {
            coinListGroupView.visibility = View.GONE
            return
        } else if (coinListGroupView.visibility != View.VISIBLE) {
            coinListGroupView.visibility = View.VISIBLE
        }
        if (!selectedCoupon.isLocal) {
            displayCoinItems.forEach {
                if (!it.canUseCoupon || selectedCoupon.donotUse || it.price < selectedCoupon.needCharge) {
                    it.couponId = ""
                    it.couponRemark = ""
                    it.couponExtIconUrl = ""
                } else {
                    it.couponId = selectedCoupon.id
                    it.couponRemark = selectedCoupon.couponRemark
                    it.couponExtIconUrl = selectedCoupon.couponExtIconUrl
                }
            }
        }
        coinListAdapter.setItems(displayCoinItems)
    }

    /**
     * Controls the unfold button, which appears only while the bundle section is collapsed and
     * both the bundle and SVIP lists have items. Its exposure is reported only on the change from
     * not visible to visible, not on every refresh.
     */
    private fun updateDoubleCoinsHint() {
        if (!dailyBundleCollapsed || displayDailyBundleCards.isEmpty() || displaySvipCards.isEmpty()) {
            dailyCoinsBundleUnfoldBtn.gone()
        } else {
            if (dailyCoinsBundleUnfoldBtn.visibility != View.VISIBLE) SensorsDataHelper.reportCDExposure(40170401L)
            dailyCoinsBundleUnfoldBtn.visible()
        }
    }

    /**
     * The pager stays hidden while the unfold button is visible, so it depends on
     * updateDoubleCoinsHint having run first. Its height takes the larger design value when any
     * card isTla. Every call resets it to the first page.
     */
    private fun updateDailyBundlePager() {
        if (displayDailyBundleCards.isEmpty()) {
            dailyCoinsBundleViewPagerContainer.gone()
            return
        } else if (dailyCoinsBundleUnfoldBtn.visibility == View.VISIBLE) {
            dailyCoinsBundleViewPagerContainer.gone()
            return
        }
        dailyCoinsBundleViewPagerContainer.visible()
        val needExpandHeight = displayDailyBundleCards.any { it.isTla }

        val layoutParams = dailyCoinsBundleViewPager.layoutParams
        if (needExpandHeight) {
            layoutParams.height = DisplayUtil.dp2pxIntInStrictDesignSize(this@CoinShopBActivity, 360, 161F)
            dailyCoinsBundleViewPager.layoutParams = layoutParams
        } else {
            layoutParams.height = DisplayUtil.dp2pxIntInStrictDesignSize(this@CoinShopBActivity, 360, 152F)
            dailyCoinsBundleViewPager.layoutParams = layoutParams
        }
        dailyBundleAdapter.setCards(displayDailyBundleCards)
        dailyCoinsBundleViewPager.setCurrentItem(0)
    }

    /**
     * Replaces all raw lists and drops any chosen coupon. With no payment types, a placeholder
     * payment is used and the display lists take the raw items unfiltered.
     */
    private fun bindPage(data: CoinShopPage) {
        this.page = data
        paymentTypes = data.paymentList
        dailyBundleCards = data.newBonusCards
        svipCards = data.svipItems
        coinItems = data.itemList
        selectedCoupon = CouponItem(isLocal = true)

        if (paymentTypes.isNullOrEmpty()) {
            paymentGroupView.visibility = View.GONE

            selectedPayment = PaymentTypeInfo(isLocal = true)
            displayDailyBundleCards.clear()
            displayCoinItems.clear()
            displaySvipCards.clear()
            displayDailyBundleCards.addAll(dailyBundleCards)
            displayCoinItems.addAll(coinItems)
            displaySvipCards.addAll(svipCards)
        } else {
            // The picker appears only when there is a real choice, meaning two or more payment
            // types.
            if (paymentTypes.size == 1) {
                paymentGroupView.visibility = View.GONE
            } else if (paymentGroupView.visibility != View.VISIBLE) {
                paymentGroupView.visibility = View.VISIBLE
            }
            // itemCount still reflects the previous list, because setNewData comes later. The old
            // selection is kept only if the count is unchanged. For example, position 2 of three
            // types survives a new list of three, but a new list of two resets to 0.
            var selectPosition = paymentListAdapter.selectedPosition
            if (paymentTypes.size == paymentListAdapter.itemCount) {
                selectedPayment = paymentTypes[selectPosition]
            } else {
                selectedPayment = paymentTypes[0]
                selectPosition = 0
            }
            paymentListAdapter.setNewData(paymentTypes)
            paymentListAdapter.setSelectedPosition(selectPosition)

            rebuildDisplayLists()
        }

        // The subscribe section shows if either the bundle list or the SVIP list has items.
        if (displayDailyBundleCards.isEmpty() && displaySvipCards.isEmpty()) {
            subscribeGroupView.gone()
        } else {
            subscribeGroupView.visible()
        }

        // The unfold button state feeds the bundle pager and the marquee. The coin list visibility
        // feeds startCountdown, which exits when the list is gone.
        updateDoubleCoinsHint()
        updateSvipCardPager()
        updateDailyBundlePager()
        updateCoinList()
        // remainingTime is in seconds; startCountdown multiplies it by 1000.
        startCountdown(data.remainingTime)
        updateMarquee()

        // After any successful bind the coupon row is shown. The primary color signals that
        // coupons are available.
        couponGroupView.visibility = View.VISIBLE
        if (page.hasCoupon) {
            couponNameView.setTextColor(resources.getColor(R.color.main_primary_color))
        } else {
            couponNameView.setTextColor(Color.parseColor("#666666"))
        }
        couponNameView.text = page.couponNumRemark

        // Posting waits for layout, so the visible positions and isShown reflect the newly bound
        // data when exposure is collected.
        coinListGroupView.post {
            reportExposedItems()
        }
    }

    /**
     * Each of the three loops keeps only items priced at or above selectedPayment.minMoney. For
     * example, with minMoney 2, an item priced 0.99 is dropped. It then looks for the first
     * corresponding SKU whose code matches the selected payment. When one is found, its id, code
     * and itemId replace the item's. Otherwise only the code is switched.
     */
    private fun rebuildDisplayLists() {
        displayDailyBundleCards.clear()
        dailyBundleCards.forEach {
            if (selectedPayment.minMoney <= it.price) {
                var corresponding: PaymentCorrespondingSkuItem? = null
                for (item in it.correspondingSkuItemList) {
                    if (item.code == selectedPayment.code) {
                        corresponding = item
                        break
                    }
                }
                if (corresponding == null) {
                    displayDailyBundleCards.add(
                        it.copy(
                            code = selectedPayment.code
                        )
                    )
                } else {
                    displayDailyBundleCards.add(
                        it.copy(
                            id = corresponding.id,
                            code = corresponding.code,
                            itemId = corresponding.itemId
                        )
                    )
                }
            }
        }
        displayCoinItems.clear()
        // Coin items with a matching SKU also take that SKU's tip as the bottom-left tag, plus its
        // pay type, extra string and percentage.
        coinItems.forEach {
            if (selectedPayment.minMoney <= it.price) {
                var corresponding: PaymentCorrespondingSkuItem? = null
                for (item in it.correspondingSkuItemList) {
                    if (item.code == selectedPayment.code) {
                        corresponding = item
                        break
                    }
                }
                if (corresponding == null) {
                    displayCoinItems.add(
                        it.copy(
                            code = selectedPayment.code
                        )
                    )
                } else {
                    displayCoinItems.add(
                        it.copy(
                            id = corresponding.id,
                            code = corresponding.code,
                            itemId = corresponding.itemId,
                            bottomLeftTagName = corresponding.tip,
                            shopPayType = corresponding.shopPayType,
                            extStr = corresponding.extStr,
                            percentage = corresponding.percentage
                        )
                    )
                }
            }
        }
        displaySvipCards.clear()
        // SVIP cards with a matching SKU also take its subtitle, button text and SVIP type.
        svipCards.forEach {
            if (selectedPayment.minMoney <= it.price) {
                var corresponding: PaymentCorrespondingSkuItem? = null
                for (item in it.correspondingSkuItemList) {
                    if (item.code == selectedPayment.code) {
                        corresponding = item
                        break
                    }
                }
                if (corresponding == null) {
                    displaySvipCards.add(
                        it.copy(
                            code = selectedPayment.code
                        )
                    )
                } else {
                    displaySvipCards.add(
                        it.copy(
                            id = corresponding.id,
                            code = corresponding.code,
                            itemId = corresponding.itemId,
                            subTitle = corresponding.subTitle,
                            btnString = corresponding.btnString,
                            svipType = corresponding.svipType
                        )
                    )
                }
            }
        }
    }

    /**
     * Any running timer is cancelled before deciding, so a reload never leaves two timers running.
     * The countdown is skipped when one second or less remains or the coin list is hidden. For
     * example, 90 seconds gives a 90000 ms timer that ticks every 1000 ms.
     */
    private fun startCountdown(remainingTimeSeconds: Long) {
        countDownTimer?.cancel()
        if (remainingTimeSeconds <= 1 || coinListGroupView.visibility == View.GONE) {
            doubleCoinsHintView.visibility = View.GONE
            doubleCoinsCountdownView.visibility = View.GONE
            return
        }
        countDownTimer = object : TextCountDownTimer<TextView>(
            doubleCoinsCountdownView,
            remainingTimeSeconds * 1000,
            1000L
        ) {
            // Each tick formats the remaining time with " : " separators and renders its digits as
            // badges. Exceptions are swallowed so a bad tick does not stop the timer.
            override fun onTick(view: TextView, millisUntilFinished: Long) {
                try {
                    val countdownText = DateTimeUtil.getCountdownTimeByMillis(
                        millisUntilFinished,
                        " : "
                    )
                    view.text = buildCountdownSpan(countdownText)
                } catch (_: Exception) {
                }
            }

            // At zero both views are hidden and the page is reloaded, so the server supplies the
            // updated items.
            override fun onFinish(view: TextView) {
                try {
                    doubleCoinsHintView.visibility = View.GONE
                    view.visibility = View.GONE
                    coinShopViewModel.loadPage(fromSource, bookId)
                } catch (_: Exception) {
                }
            }
        }.apply { start() }
        doubleCoinsHintView.visibility = View.VISIBLE
        doubleCoinsCountdownView.visibility = View.VISIBLE
    }

    /**
     * Collects costKeys of items still marked needExpose from three places: the current SVIP page
     * if shown, every visible coin row, and the current bundle page if shown. Nothing is sent when
     * the list is empty.
     */
    private fun reportExposedItems() {
        val keys = ArrayList<String>()
        if (svipCardViewPager.isShown) {
            svipAdapter.getItem(svipCardViewPager.currentItem)?.let { item ->
                if (item.needExpose) keys.add(item.costKey)
            }
        }
        for (position in RecyclerViewHelper.getVisiblePositions(coinRecyclerView)) {
            coinListAdapter.getItem(position)?.let { item ->
                if (item.needExpose) keys.add(item.costKey)
            }
        }
        if (dailyCoinsBundleViewPager.isShown) {
            dailyBundleAdapter.getItem(dailyCoinsBundleViewPager.currentItem)?.let { item ->
                if (item.needExpose) keys.add(item.costKey)
            }
        }

        if (keys.isNotEmpty()) {
            coinShopViewModel.reportExposed(keys)
        }
    }

    /**
     * Each single digit, optionally preceded by a minus sign, becomes an ImageSpan with the badge
     * drawable behind it. For example, "01 : 23" yields four spans. Any failure falls back to
     * plain text.
     */
    private fun buildCountdownSpan(original: String): SpannableString {
        return try {
            val spannable = SpannableString(original)
            val pattern = Pattern.compile("-?\\d")
            val matcher = pattern.matcher(original)
            while (matcher.find()) {
                val imageSpan = object : ImageSpan(
                    this@CoinShopBActivity,
                    R.drawable.coin_shop_double_coins_countdown_num_bg
                ) {
                    override fun draw(
                        canvas: Canvas,
                        text: CharSequence,
                        start: Int,
                        end: Int,
                        x: Float,
                        top: Int,
                        y: Int,
                        bottom: Int,
                        paint: Paint
                    ) {
                        // Bounds are set to the drawable's intrinsic size before super.draw paints
                        // the badge. The digit is then drawn centred over it on the same baseline.
                        // For example, with a 40px badge and 12px of text, it starts at x + 20 -
                        // 6, that is x + 14.
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint)
                        val drawText = text.subSequence(start, end).toString()
                        val textWidth = Math.round(paint.measureText(text, start, end))
                        canvas.drawText(
                            drawText,
                            x + drawable.bounds.width() / 2 - textWidth / 2,
                            y.toFloat(),
                            paint
                        )
                    }
                }
                spannable.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            spannable
        } catch (_: Exception) {
            SpannableString(original)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The button is hidden and the collapsed flag cleared first. updateDailyBundlePager
            // then finds the button gone and shows the pager, and updateMarquee may now show the
            // marquee.
            R.id.dailyCoinsBundleUnfoldBtn -> {
                SensorsDataHelper.reportCDClickPosition(40170401L)
                dailyCoinsBundleUnfoldBtn.gone()
                dailyBundleCollapsed = false

                updateDailyBundlePager()
                updateMarquee()
            }
            R.id.couponGroupView -> {
                val intent = Intent(this, CouponActivity::class.java)
                // The chosen coupon returns through the couponLauncher callback registered in
                // doOnCreated.
                couponLauncher.launch(intent)
            }
            R.id.termsOfServiceView -> {
                CDWebViewActivity.start(this, AppHelper.getTermsOfServiceUrl())
            }
            R.id.privacyPolicyView -> {
                CDWebViewActivity.start(this, AppHelper.getPrivacyPolicyUrl())
            }
            R.id.autoRenewalAgreementView -> {
                CDWebViewActivity.start(this, AppHelper.getAutoRenewalAgreementUrl())
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showRulePopup(anchor: View, rule: String?) {
        if (rule.isNullOrBlank()) {
            return
        }

        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val screenWidth = DisplayUtil.getScreenWidth(anchor.context)
        val distanceToRight = screenWidth - location[0] - anchor.width
        val popupView = LayoutInflater.from(this).inflate(R.layout.pop_window_svip_card_view, null, false)
        popupView.setPadding(0, 0, distanceToRight + 8.dp, 0)
        // The last argument makes the popup focusable.
        val window = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupView.findViewById<TextView>(R.id.ruleView).text = rule

        window.showAsDropDown(anchor)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 198765 is the request code that every purchase in this class passes to
        // PayBizManager.pay. The page reloads whatever the result code.
        if (requestCode == 198765) {
            coinShopViewModel.loadPage(fromSource, bookId)
        }
    }

    override fun onDestroy() {
        // Stops the countdown and detaches listeners and adapters, so the adapters and the scroll
        // listener no longer refer to this activity after destruction.
        countDownTimer?.cancel()

        dailyBundleAdapter.listener = null
        dailyCoinsBundleViewPager.adapter = null

        svipAdapter.setOnItemClickListener(null)
        svipCardViewPager.adapter = null

        coinListAdapter.listener = null
        coinRecyclerView.removeOnScrollListener(scrollListener)
        coinRecyclerView.adapter = null
        super.onDestroy()
    }

    override fun initSystemBar() {
        setupCommonSystemBar(navigationBarColor = Color.parseColor("#f7f7f7"))
    }

    override fun onResume() {
        super.onResume()
        // Reported on the first resume only. The value is the time from doOnCreated's start until
        // then.
        if (!reportedPageLoad) {
            reportedPageLoad = true
            val latencyMs = System.currentTimeMillis() - pageStartTime
            SensorsDataHelper.reportPageViewLoadTiming(40000011L, latencyMs)
        }
    }

    override fun onStop() {
        // Flipping stops when the activity leaves the screen; it is started again only when
        // updateMarquee runs.
        if (marqueeView.visibility == View.VISIBLE) {
            marqueeView.stopFlipping()
        }
        super.onStop()
    }
}
