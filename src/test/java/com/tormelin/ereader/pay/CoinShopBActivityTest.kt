/*
 * Drives the coin shop screen against the stub server, whose CoinShopApi records orders, page
 * loads and started offers and is reset before each test. open starts the shop with reader-side
 * extras and waits for coin items, and settle advances the main looper's clock. playAnswers hands
 * a Play Billing result to the Google channel's listener, found through ARouter. retention returns
 * the latest dialog when it is a retention dialog, and buy clicks a coin row and waits for such a
 * dialog or a toast.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.CouponActivity
import com.tormelin.ereader.ui.dialog.DetainmentConfirmDialog
import com.tormelin.ereader.ui.dialog.PayDetailFailedDialog
import com.tormelin.ereader.viewmodel.CoinShopViewModel
import com.tormelin.ereader.trackedSensorsEvents
import com.tormelin.ereader.waitUntil
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.CoinShopApi
import stubserver.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CoinShopBActivityTest {

    @Before
    fun setUp() {
        StubServer.ensureStarted()
        // Clears the orders and counters so that orders[0] is this test's first order.
        CoinShopApi.reset()
    }

    private fun open(): CoinShopBActivity {
        // These extras come back in the order sent to the server.
        val intent = Intent().putExtra("from", "reader").putExtra("bookId", "1003").putExtra("rechargeTarget", 2)
        val shop = Robolectric.buildActivity(CoinShopBActivity::class.java, intent).setup().get()
        waitUntil { coins(shop).itemCount > 0 }
        // Lets the layout work posted after the items arrive run, so that rows have view holders.
        settle()
        return shop
    }

    private fun settle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun coins(a: Activity) = a.findViewById<RecyclerView>(R.id.coinRecyclerView).adapter as CoinShopCoinBListAdapter
    private fun svip(a: Activity) = a.findViewById<ViewPager2>(R.id.svipCardViewPager).adapter as SVIPCardAdapter
    /**
     * Holds only for rows the layout has bound; !! fails the test for any other position.
     */
    private fun row(a: Activity, list: Int, position: Int) =
        a.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * observeForever keeps collecting what is posted under key from this call on; each value is
     * cast to T without a check.
     */
    private fun <T> events(key: String) = ArrayList<T>().also { got -> LiveEventBus.get(key, Any::class.java).observeForever { @Suppress("UNCHECKED_CAST") got.add(it as T) } }

    /** Play Billing's answer to the Google channel's billing flow, as Play would hand it in. */
    private fun playAnswers(code: Int, vararg purchases: Purchase) =
        (ARouter.getInstance().build("/cd_pay_google/pay").navigation() as PurchasesUpdatedListener)
            .onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases.toMutableList())

    /**
     * Null when there is no dialog or the latest one is of another type.
     */
    private fun retention() = ShadowDialog.getLatestDialog().takeIf { it is DetainmentConfirmDialog || it is PayDetailFailedDialog }

    /** Buys the coin row at [position] and waits for the end of the flow: a retention offer, or a failure's toast. */
    private fun buy(shop: Activity, position: Int) {
        row(shop, R.id.coinRecyclerView, position).performClick()
        waitUntil { retention() != null || ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun pageShowsTheServersItemsCardsAndPaymentTypes() {
        val shop = open()
        assertEquals(3, shop.findViewById<RecyclerView>(R.id.paymentRecyclerView).adapter!!.itemCount)
        assertEquals(listOf("coins_099", "coins_499", "coins_999"), (0..2).map { coins(shop).getItem(it)!!.itemId })
        assertEquals("500 coins", row(shop, R.id.coinRecyclerView, 1).findViewById<TextView>(R.id.titleView).text.toString())
        assertEquals("Subscribe", svip(shop).getItem(0)!!.btnString)
        assertEquals("2 available", shop.findViewById<TextView>(R.id.couponNameView).text.toString())
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.doubleCoinsCountdownView).visibility)
        // The daily bundles wait behind the unfold button, which gives way to the bundle pager and the marquee.
        assertEquals(View.GONE, shop.findViewById<View>(R.id.dailyCoinsBundleViewPagerContainer).visibility)
        shop.findViewById<View>(R.id.dailyCoinsBundleUnfoldBtn).performClick()
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.dailyCoinsBundleViewPagerContainer).visibility)
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.marqueeView).visibility)
        assertEquals(1, shop.findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).adapter!!.itemCount)
        // link 1 of the auto-renewal text opens the server's subscription manager
        runBlocking { repeat(2) { ServerConfigManager.requestServerConfig().join() } }
        val renewal = shop.findViewById<TextView>(R.id.autoRenewalContentView)
        (renewal.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }.onClick(renewal)
        // The span starts CDWebViewActivity with the subscription manager's address as its url
        // extra.
        val web = shadowOf(shop).nextStartedActivity
        assertEquals(CDWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://play.google.com/store/account/subscriptions", web.getStringExtra("url"))
    }

    @Test
    fun choosingAPaymentTypeDropsItemsUnderItsMinimumAndSwapsSkus() {
        val shop = open()
        row(shop, R.id.paymentRecyclerView, 1).performClick()
        settle()
        val items = (0 until coins(shop).itemCount).map { coins(shop).getItem(it)!! }
        // Only the two dearer items remain, with the web type's SKUs and ids; the cheapest falls
        // under the type's minimum.
        assertEquals(listOf("h5_coins_499", "h5_coins_999"), items.map { it.itemId })
        assertEquals(202, items[0].id)
        val shown = row(shop, R.id.coinRecyclerView, 0)
        assertEquals("+75 bonus coins on the web", shown.findViewById<TextView>(R.id.subTitleView).text.toString())
        assertEquals("+15%", shown.findViewById<TextView>(R.id.tipView).text.toString())
        val card = svip(shop).getItem(0)!!
        // The subscription card is swapped for the web type's card too.
        assertEquals(listOf(402, "h5_svip_month", "Subscribe on web"), listOf(card.id, card.itemId, card.btnString))
        // The web payment type pays on the server's payment page, which leaves the order unpaid.
        row(shop, R.id.coinRecyclerView, 0).performClick()
        // peek waits without taking the intent; nextStartedActivityForResult then takes it
        // together with its request code.
        waitUntil { shadowOf(shop).peekNextStartedActivity() != null }
        val page = shadowOf(shop).nextStartedActivityForResult
        assertEquals(CDWebViewActivity::class.java.name, page.intent.component!!.className)
        assertEquals(198765, page.requestCode)
        val url = page.intent.getStringExtra("url")!!
        // The address starts with the stub server's pay path and carries the pay code, the payment
        // method and the price of the chosen item.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/pay/h5?pay_code=15&pmid=paypal&money=4.99"))
    }

    @Test
    fun aCouponAppliesToEligibleItemsAndOutlivesAnExposureReport() {
        val shop = open()
        // Opens the coupon list for a result. The test builds CouponActivity from the same intent,
        // picks the first coupon and passes its result back with receiveResult.
        shop.findViewById<View>(R.id.couponGroupView).performClick()
        val request = shadowOf(shop).nextStartedActivityForResult.intent
        val coupons = Robolectric.buildActivity(CouponActivity::class.java, request).setup().get()
        waitUntil { coupons.findViewById<RecyclerView>(R.id.recyclerView).adapter != null }
        settle()
        row(coupons, R.id.recyclerView, 0).performClick()
        shadowOf(shop).receiveResult(request, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)
        settle()
        // An exposure report for the third item's offer; the wait ends when that item's needExpose
        // flag clears, and the coupon must still be applied afterwards.
        ViewModelProvider(shop)[CoinShopViewModel::class.java].reportExposed(arrayListOf("offer_coins_999"))
        waitUntil { !coins(shop).getItem(2)!!.needExpose }
        settle()
        // The first item is not eligible and carries no coupon; the other two carry c1.
        assertEquals(listOf("", "c1", "c1"), (0..2).map { coins(shop).getItem(it)!!.couponId })
        assertEquals("Coupon: $1 off", row(shop, R.id.coinRecyclerView, 1).findViewById<TextView>(R.id.couponExtView).text.toString())
        buy(shop, 1)
        assertEquals("c1", CoinShopApi.orders[0].get("couponId").asString)
    }

    @Test
    fun aCoinPurchaseFailsWithoutPlayAndACancelGetsTheRetentionOfferThatPaysAgain() {
        val shop = open()
        // The collectors are in place before the purchase, so nothing posted during it is missed.
        val failed = events<LocalRechargeResult>("rechargeFailed")
        val tracked = trackedSensorsEvents()
        buy(shop, 1)
        // The purchase fails without reaching Play: a toast, one rechargeFailed post and no
        // retention dialog.
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast())
        assertEquals(1, failed.size)
        assertEquals(null, retention())
        waitUntil { tracked.any { it.optString("event") == "CDClick" && it.getJSONObject("properties").optLong("item") == 40170202L } }
        val order = CoinShopApi.orders[0]
        // The developer payload joins the app's package name and the SKU with a bar.
        assertEquals("com.tormelin.ereader3.pt|coins_499", order.get("developerPayload").asString)
        // The order carries the extras that open passed.
        assertEquals(listOf("2", "reader", "1003"), listOf("rechargeTarget", "fromSource", "bookId").map { order.get(it).asString })
        // A later cancel from Play brings up the retention offer.
        playAnswers(BillingResponseCode.USER_CANCELED)
        waitUntil { retention() != null }
        val dialog = ShadowDialog.getLatestDialog() as DetainmentConfirmDialog
        assertEquals("Wait! A gift for you", dialog.findViewById<TextView>(R.id.titleView).text.toString())
        // Confirming pays again: a second order goes out with the retention ticket, fails as the
        // first did and posts the second rechargeFailed.
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
        waitUntil { failed.size == 2 }
        assertEquals("detainment_ticket", CoinShopApi.orders[1].get("paySource").asString)
        assertEquals("9001", CoinShopApi.orders[1].get("ticketId").asString)
    }

    @Test
    fun aCheapPurchaseLeftUnpaidOffersServiceOrPayingAgain() {
        val shop = open()
        val failed = events<LocalRechargeResult>("rechargeFailed")
        // A cancel on the cheapest item brings up PayDetailFailedDialog instead, and its pay
        // button orders again as a service retention.
        buy(shop, 0)
        playAnswers(BillingResponseCode.USER_CANCELED)
        waitUntil { retention() != null }
        (retention() as PayDetailFailedDialog).findViewById<View>(R.id.payBtn).performClick()
        waitUntil { failed.size == 2 }
        assertEquals("detainment_service", CoinShopApi.orders[1].get("paySource").asString)
    }

    @Test
    fun aPurchaseSetAsPaidPostsRechargeSuccessAndReloadsThePage() {
        val shop = open()
        val success = events<LocalRechargeResult>("rechargeSuccess")
        buy(shop, 0)
        // Page loads are counted before Play answers, so a reload shows up as a higher count.
        val loads = CoinShopApi.pageLoads.get()
        playAnswers(BillingResponseCode.OK, Purchase("""{"productId":"coins_099","purchaseState":0,"purchaseToken":"token-1"}""", "signature"))
        settle()
        // Exactly one rechargeSuccess post for the purchase.
        assertEquals(1, success.size)
        waitUntil { CoinShopApi.pageLoads.get() > loads }
    }

    @Test
    fun theExposureReportStartsAnOffersCountdown() {
        val shop = open()
        // Opening the shop reports the coin offer and the subscription card as seen, and the
        // server starts both offers.
        waitUntil { CoinShopApi.offerStarted("offer_coins_999") && CoinShopApi.offerStarted("offer_svip") }
        // Reads the third coin row's countdown text afresh on each call.
        val countdown = { row(shop, R.id.coinRecyclerView, 2).findViewById<TextView>(R.id.countdownView).text.toString() }
        val before = countdown()
        // the answer reaches the page a moment after the server marks the offers: the time must then run
        waitUntil { settle(1000); countdown() != before }
        // the daily bundle sits collapsed behind the unfold button: not seen, so its offer has not started
        assertFalse(CoinShopApi.offerStarted("offer_bundle"))
    }

    @Test
    fun aServerErrorIsToasted() {
        // With the server failing, the shop, opened without extras, shows its load error.
        StubServer.ensureStarted().failing = true
        Robolectric.buildActivity(CoinShopBActivity::class.java).setup()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // the failure's description, here the HTTP status of the broken server's answer
        assertEquals("Internal Server Error", ShadowToast.getTextOfLatestToast())
        StubServer.ensureStarted()
    }

    @Test
    fun aRouteWithNoChannelFails() {
        val shop = open()
        val failed = events<LocalRechargeResult>("rechargeFailed")
        // The third payment type's route has no payment channel behind it.
        row(shop, R.id.paymentRecyclerView, 2).performClick()
        settle()
        buy(shop, 1)
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast())
        assertEquals(1, failed.size)
        assertEquals(null, retention())
        // WeChat (code 14) with no payment type chosen pays by WeChat (pay type 1), not by the last type used.
        PayBizManager.pay(shop, 198765, 14, PayRequestItem(101, "coins_099", "1", "0.99"), PaymentTypeInfo(isLocal = true), 2)
        waitUntil { failed.size == 2 }
        // The pay type stored as the last one used is 1.
        assertEquals(1, AppPreferencesHelper.get().getInt("lastPayType", 0))
    }
}
