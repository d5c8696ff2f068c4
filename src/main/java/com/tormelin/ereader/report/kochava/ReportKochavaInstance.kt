/*
 * Sends analytics events and Google Play purchases to the Kochava Tracker. Creating an instance
 * configures the global Tracker once and records a start time, so the attribution listener can
 * pass ReportBizManager both the attribution data and the milliseconds it took to arrive. Purchase
 * reports parse the price and attach the receipt and signature, choosing one event shape for
 * subscriptions and another for one-time buys. Generic events go out only when their flag carries
 * the Kochava bit, and reportThirdChannel links user, guid and device ids to the Tracker from a
 * coroutine.
 */
package com.tormelin.ereader.report.kochava

import android.content.Context
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.report.base.IReportInstance
import com.tormelin.ereader.report.base.ReportBizManager
import com.kochava.base.AttributionUpdateListener
import com.kochava.base.Tracker
import com.tormelin.ereader3.pt.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReportKochavaInstance(context: Context) : IReportInstance() {

    /**
     * Set in init just before the listener is registered, so the listener's difference is the
     * elapsed time: a callback at 5300 ms with a start of 5000 gives requestTs 300.
     */
    private var mAttributionUpdateListenerRequestTs = 0L

    init {
        val kochavaAppGUID = context.resources.getString(R.string.kochava_app_guid)
        mAttributionUpdateListenerRequestTs = System.currentTimeMillis()
        val config = Tracker.Configuration(context.applicationContext)
            .setAppGuid(kochavaAppGUID)
            .setLogLevel(3)
            .setAttributionUpdateListener(AttributionUpdateListener { attributions ->
                val requestTs = System.currentTimeMillis() - mAttributionUpdateListenerRequestTs
                ReportBizManager.setKochavaAttribution(attributions, requestTs)
            })
        Tracker.configure(config)
    }

    override fun googlePlayPurchase(
        isSubscription: Boolean,
        price: String,
        productName: String?,
        orderId: String,
        receipt: String,
        signature: String,
        token: String,
        timestamp: Long
    ) {
        // A price that does not parse is reported as 0.0 and the event is still sent; for example
        // "4,99" prints a stack trace and goes out as 0.0.
        val priceVal = try {
            price.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
        if (isSubscription) {
            // With no logged-in user the id falls back to 0, and that 0 is what gets linked as the
            // subscriber and set as the event's user id.
            val userId = UserManager.user?.userId ?: 0L
            val identityLink = Tracker.IdentityLink()
                .add("Subscriber ID", "$userId")
            Tracker.setIdentityLink(identityLink)
            val event = Tracker.Event(19)
                .setPrice(priceVal)
                .setCurrency("usd")
                .setName(productName)
                .setUserId("$userId")
                .setGooglePlayReceipt(receipt, signature)
            Tracker.sendEvent(event)
        } else {
            val event = Tracker.Event(6)
                .setPrice(priceVal)
                .setName(productName)
                .setCurrency("usd")
                .setGooglePlayReceipt(receipt, signature)
            Tracker.sendEvent(event)
        }
    }

    override fun reportEvent(eventName: String, params: Map<String, String?>, flag: Int) {
        // Only events flagged for Kochava are sent
        if (flag and FLAG_KOCHAVA_REPORT_ENABLE != FLAG_KOCHAVA_REPORT_ENABLE) return
        // An event with no params is sent by name alone; otherwise each entry becomes a custom
        // field on one event.
        if (params.isEmpty()) {
            Tracker.sendEvent(eventName, "")
        } else {
            val event = Tracker.Event(eventName)
            params.entries.forEach {
                // An entry that fails to add is skipped, so the other entries and the event itself
                // are still sent.
                try {
                    event.addCustom(it.key, it.value)
                } catch (e: Exception) {
                }
            }
            Tracker.sendEvent(event)
        }
    }

    override fun clickRechargeItem(rechargeId: String) {

    }

    override fun rechargeSuccess(orderPrice: String, flag: Int) {

    }

    override fun reportThirdChannel() {
        // The coroutine lets the one-second wait below suspend instead of blocking the caller.
        CoroutineUtil.mainCoroutineScope().launch {
            var userId = UserManager.user?.userId ?: 0L
            // There is only one retry: if the user is still missing after it, 0 is linked as the
            // user id.
            if (userId == 0L) {
                // Wait once for the user to be loaded
                delay(1000L)
                userId = UserManager.user?.userId ?: 0L
            }
            val identityLink = Tracker.IdentityLink()
                .add("User ID", "$userId")
                .add("Login", UserManager.guid)
                .add("deviceId", UserManager.androidId)
            Tracker.setIdentityLink(identityLink)
        }
    }
}
