/*
 * Pays a server-created order through Play Billing. pay stores the order as pending, connects the
 * billing client, looks up the product and launches the billing flow under the order id. Play's
 * answer arrives in onPurchasesUpdated, which completes, cancels or fails the pending order, and
 * checkPayStatus feeds the purchases Play holds through that same method. The pending order and
 * the client are state shared by all three paths. connect reuses a ready client or builds a new
 * one with this instance as its listener.
 */
package com.tormelin.component.pay.google

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.facade.annotation.Route
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.tormelin.component.pay.base.IPayCallback
import com.tormelin.component.pay.base.IPayInstance
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.business.CDApplication
import helper.PayHelper

/**
 * The Google Play channel, on Play Billing. Without the Play Store the billing service is unavailable and the order
 * stays unpaid; a purchase that Play reports later for the order's product still completes it.
 */
@Route(path = "/cd_pay_google/pay")
class GooglePayInstance : IPayInstance(), PurchasesUpdatedListener {

    /**
     * Keeps what a purchase needs until Play answers: the requested product id, used to match
     * purchases, and the callback to report to.
     */
    private class PendingOrder(val item: PayRequestItem, val order: PayCreateOrderResult, val callback: IPayCallback)

    /**
     * The one order awaiting an answer. A new pay replaces it, and success and failure clear it,
     * but cancel does not.
     */
    private var pending: PendingOrder? = null
    /**
     * Reused while ready; once it is no longer ready, the next connect replaces it with a new
     * client.
     */
    private var client: BillingClient? = null

    /**
     * Calls onReady at once with a ready client. Otherwise it builds a client and calls onReady or
     * onUnavailable when setup finishes.
     */
    private fun connect(onReady: (BillingClient) -> Unit, onUnavailable: (BillingResult) -> Unit) {
        val ready = client?.takeIf { it.isReady }
        if (ready != null) return onReady(ready)
        // This instance is the listener, so every purchase update of this client reaches
        // onPurchasesUpdated.
        val newClient = BillingClient.newBuilder(CDApplication.CONTEXT).setListener(this).enablePendingPurchases().build()
        client = newClient
        newClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingResponseCode.OK) onReady(newClient) else onUnavailable(result)
            }

            // A lost connection is left alone; the next connect sees the client is not ready and
            // builds a new one.
            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun pay(activity: Activity, payRequestItem: PayRequestItem, payCreateOrderResult: PayCreateOrderResult, callback: IPayCallback) {
        val order = PendingOrder(payRequestItem, payCreateOrderResult, callback)
        // Set before any answer can arrive, so onPurchasesUpdated finds the order even when Play
        // reports the purchase later.
        pending = order
        // The dialog shows only when PayHelper enables loading, and it is dismissed on both paths
        // of connect.
        val loading = if (PayHelper.Loading.isLoadingEnabled) SimpleProgressDialog(activity).apply { show() } else null
        connect({ billing ->
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(payRequestItem.itemId).setProductType(BillingClient.ProductType.INAPP).build()
            // Asks for the order's product as a one-time in-app item. The answer is posted to the
            // main looper before the dialog or the flow is touched.
            billing.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()) { result, details ->
                Handler(Looper.getMainLooper()).post {
                    loading?.dismiss()
                    val productDetails = details.firstOrNull()
                    val launched = if (productDetails == null) result else billing.launchBillingFlow(
                        activity, BillingFlowParams.newBuilder().setObfuscatedProfileId(payCreateOrderResult.orderId)
                            .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
                            .build()
                    )
                    // A product Play does not return, or a flow that failed to launch, ends the
                    // order here; an OK launch waits for onPurchasesUpdated.
                    if (productDetails == null || launched.responseCode != BillingResponseCode.OK) {
                        pending = null
                        callback.failed(launched.responseCode, launched.debugMessage)
                    }
                }
            }
        }, { result ->
            loading?.dismiss()
            // Setup failed, for example without the Play Store. pending is not cleared, so a later
            // purchase of the product can still complete the order.
            callback.failed(result.responseCode, result.debugMessage)
        })
    }

    /** Play's answer to the billing flow (or a purchase completed later). */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Updates that arrive while no order is waiting are ignored.
        val order = pending ?: return
        when (result.responseCode) {
            // Only purchased (not pending) purchases of the order's product count. For example, a
            // pending purchase of it plus a purchased one of another product completes nothing.
            BillingResponseCode.OK -> purchases.orEmpty().filter {
                it.purchaseState == Purchase.PurchaseState.PURCHASED && order.item.itemId in it.products
            }.forEach {
                // Each match clears pending and consumes the purchase, so the product can be
                // bought again, and reports success. The consume result is not awaited, and the
                // consume is skipped when the client is not ready.
                pending = null
                client?.takeIf { c -> c.isReady }
                    ?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) { _, _ -> }
                order.callback.success()
            }
            // The order stays pending, so a purchase Play reports later still completes it.
            BillingResponseCode.USER_CANCELED -> order.callback.cancel()
            else -> {
                pending = null
                order.callback.failed(result.responseCode, result.debugMessage)
            }
        }
    }

    /** Completes the waiting order with a purchase Play holds for it. */
    override fun checkPayStatus() {
        // Queries the in-app purchases Play holds and, on the main thread, feeds a non-empty list
        // through onPurchasesUpdated, which only completes the pending order's product. An
        // unavailable service is ignored.
        connect({ billing ->
            billing.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { result, list ->
                Handler(Looper.getMainLooper()).post { if (list.isNotEmpty()) onPurchasesUpdated(result, list) }
            }
        }, {})
    }
}
