/*
 * Fetches the Base64 pay configuration, decodes it and parses its XML into merchandise, categories
 * and channels, which the lookups then search. Orders are created by a POST to the server. Payment
 * is handed to the pay channel registered under an ARouter path. Parsed state lives in this object
 * and stays null until requestPayConfig succeeds; a request that fails keeps what was held.
 */
package com.tormelin.ereader.pay.base

import android.app.Activity
import android.util.Base64
import android.util.Xml
import com.alibaba.android.arouter.launcher.ARouter
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.IPayCallback
import com.tormelin.component.pay.base.IPayInstance
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.pay.base.model.PayServerConfigCategory
import com.tormelin.component.pay.base.model.PayServerConfigChannel
import com.tormelin.component.pay.base.model.PayServerConfigMerchandise
import com.tormelin.ereader.core.business.http.CDHttpClient
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.pay.base.model.RechargeDetainmentInfo
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/** The pay configuration (an XML document the server sends in Base64), the server's orders, and the channels by route. */
object PayManager {

    /**
     * Shape of the config response: its Base64 text.
     */
    private class PayConfigContent(val content: String? = null)

    /** The configuration as the server sent it. */
    var cachedBase64PayConfigContent: String? = null
        /**
         * Only requestPayConfig writes it, before parsing, so it holds the latest text received
         * even when parsing failed.
         */
        private set

    var merchandiseList: List<PayServerConfigMerchandise>? = null
        private set

    /**
     * True only once a config has parsed into at least one merchandise.
     */
    fun isPayConfigPrepared() = !merchandiseList.isNullOrEmpty()

    /**
     * A failed request changes nothing; a decoding or parsing failure keeps the raw text but sets
     * merchandiseList to null.
     */
    suspend fun requestPayConfig() {
        val result = CDHttpClient.get<PayConfigContent>(
            "pay/config", mapOf("configver" to PayConstants.RECHARGE_ITEM_CONFIG_VERSION)
        )
        val content = (result as? RequestResult.Success)?.value?.content ?: return
        cachedBase64PayConfigContent = content
        // Decodes with the default Base64 flags, then builds the String in the platform's default
        // charset.
        merchandiseList = runCatching { parseConfig(String(Base64.decode(content, Base64.DEFAULT))) }.getOrNull()
    }

    private fun parseConfig(xml: String): List<PayServerConfigMerchandise> {
        val list = ArrayList<PayServerConfigMerchandise>()
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        // Only start tags count; unknown tag names are skipped.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            // Missing attributes give "", and missing or non-numeric ints give the default.
            val text = { name: String -> parser.getAttributeValue(null, name) ?: "" }
            val int = { name: String, def: Int -> parser.getAttributeValue(null, name)?.toIntOrNull() ?: def }
            // A category joins the last merchandise, and a channel the last category of that
            // merchandise, so the XML must nest them in order. One that comes before its parent
            // throws, and requestPayConfig then sets merchandiseList to null.
            when (parser.name) {
                "merchandise" -> list.add(
                    PayServerConfigMerchandise(
                        parser.getAttributeValue(null, "id")?.toLongOrNull() ?: CDPay.merchantId,
                        parser.getAttributeValue(null, "name") ?: CDPay.mMerchandiseName, int("rate", 100)
                    )
                )
                "category" -> list.last().categoryList.add(
                    PayServerConfigCategory(int("code", 1), text("name"), int("viewType", 1), text("subTitle"))
                )
                "channel" -> list.last().categoryList.last().channelList.add(
                    PayServerConfigChannel(
                        text("name"), text("description"), int("payType", -1), int("payId", -1),
                        int("viewType", 1), text("weixinItems"), int("amountLimit", 0)
                    )
                )
            }
        }
        return list
    }

    /**
     * Searches the categories of every merchandise in order; the first with the code wins, and the
     * result is null before the config is parsed.
     */
    fun getPayCategoryByCode(code: Int): PayServerConfigCategory? =
        merchandiseList?.flatMap { it.categoryList }?.firstOrNull { it.code == code }

    /** The first channel of the category with this code, of the given pay type (-1: any). */
    fun getPayChannelItemByPayCodeType(code: Int, type: Int): PayServerConfigChannel? =
        getPayCategoryByCode(code)?.channelList?.firstOrNull { type == -1 || it.payType == type }

    /** Creates the server's (unpaid) order; null when the server refuses or cannot be reached. */
    suspend fun createOrder(
        payType: Int, payId: Int, payConfigId: Int, itemId: String, shopItemId: String, orderPrice: String,
        couponId: String, paySource: String, developerPayload: String,
        ticketId: String, rechargeTarget: Int, fromSource: String, bookId: String
    ): PayCreateOrderResult? {
        val result = CDHttpClient.post<PayCreateOrderResult>(
            "pay/order/create", mapOf(
                "payType" to payType, "payId" to payId, "payConfigId" to payConfigId, "itemId" to itemId,
                "shopItemId" to shopItemId, "orderPrice" to orderPrice, "couponId" to couponId,
                "paySource" to paySource, "developerPayload" to developerPayload, "ticketId" to ticketId,
                "rechargeTarget" to rechargeTarget, "fromSource" to fromSource, "bookId" to bookId
            )
        )
        // Any result but Success gives null.
        return (result as? RequestResult.Success)?.value
    }

    /** Pays the order through the channel at [routePath]; a route with no channel in this build fails. */
    fun pay(routePath: String, activity: Activity, item: PayRequestItem, order: PayCreateOrderResult, callback: IPayCallback) {
        // Looks up the route's instance; anything that is not an IPayInstance counts as missing.
        val channel = ARouter.getInstance().build(routePath).navigation() as? IPayInstance
        if (channel == null) {
            // Failure code -1, with the route in the message; the channel is not called.
            callback.failed(-1, "no pay channel at $routePath")
            return
        }
        channel.pay(activity, item, order, callback)
    }

    /** The server's offer to keep a user who left this payment. */
    suspend fun getRechargeDetainment(shopItemId: String, orderPrice: String, couponId: String): RequestResult<RechargeDetainmentInfo> =
        CDHttpClient.get("pay/detainment", mapOf("shopItemId" to shopItemId, "orderPrice" to orderPrice, "couponId" to couponId))
}
