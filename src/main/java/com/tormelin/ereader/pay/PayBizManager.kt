/*
 * Wraps PayManager with the business flow for a recharge. startPayment and the coin-shop pay
 * overload choose between native channel payment in pay() and an H5 web page in payH5. pay() turns
 * a pay type into a config code, finds the channel in PayManager's config (requesting the config
 * first when it is not prepared), creates an order and runs the channel's route. It then reports
 * the outcome on LiveEventBus as "rechargeSuccess", "rechargeFailed" or "rechargeCancel", each
 * carrying extraParam. On cancel, handleRechargeDetainment may show a retention offer whose
 * confirm calls pay() again; the "lastPayType" preference is shared across calls.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.net.Uri
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.pay.base.IPayCallback
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.CDLanguageUtil
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.pay.base.PayConstants
import com.tormelin.ereader.pay.base.PayManager
import com.tormelin.ereader.pay.base.model.RechargeDetainmentInfo
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.dialog.DetainmentConfirmDialog
import com.tormelin.ereader.ui.dialog.PayDetailFailedDialog
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.pt.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

/**
 * 对PayManager的封装
 */
object PayBizManager {

    /**
     * 跳转到充值商店或金币购买页
     * 根据用户的类型（充值用户或金币用户）选择要跳转的页面
     */
    fun showRechargeOrCoinShop(activity: Activity?, forceTabAlias: Int = 0, couponId: String = "") {
        // A null activity returns silently, so nothing is opened.
        if (activity == null) {
            return
        }

        // Without a logged-in user nothing opens. Both branches then start the same screen with
        // empty arguments.
        val user = UserManager.user ?: return
        if (user.isCoinShopUser()) {
            // 跳转到金币购买页
            CoinShopBActivity.start(activity, "", "")
        } else {
            // 跳转到充值商店: the recharge center is the coin shop screen, which has no tabs or coupon to preselect
            CoinShopBActivity.start(activity, "", "")
        }
    }

    /**
     * Builds an H5 payment URL from a bare third-party URL when no PaymentTypeInfo exists. Unlike
     * payH5 it adds no pay_code or pmid and opens the page without a request code. Null or blank
     * input returns silently.
     */
    fun payH5WithoutPaymentInfo(activity: Activity?, thirdPaymentUrl: String, payRequestItem: PayRequestItem?) {
        if (activity == null || thirdPaymentUrl.isBlank() || payRequestItem == null) {
            return
        }

        // Runs on the main coroutine scope. The config is requested only when PayManager reports
        // it unprepared, and the channel lookup below reads whatever config PayManager then holds.
        CoroutineUtil.mainCoroutineScope().launch {
            if (!PayManager.isPayConfigPrepared()) {
                PayManager.requestPayConfig()
            }

            // H5支付项的支付code为15
            val payChannelItem = PayManager.getPayChannelItemByPayCodeType(
                15,
                -1
            )
            // A missing H5 channel is reported with the raw cached config and the parsed
            // merchandise list for diagnosis, then a toast is shown. Unlike pay(), no
            // rechargeFailed event is posted here.
            if (payChannelItem == null) {
                SensorsDataHelper.reportAppClientBiz(
                    "PayBizError",
                    "支付xml配置中找不到H5相关支付项的配置。当前请求的支付方式为：15",
                    "当前下发的未解析的配置内容为：${PayManager.cachedBase64PayConfigContent}" +
                            "\n解析后的数据为：${PayManager.merchandiseList}\npayRequestItem: $payRequestItem"
                )
                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                return@launch
            }

            // Any failure while parsing or building the URL is only printed: no toast, no event,
            // and no page opens.
            try {
                val uri = Uri.parse(thirdPaymentUrl)
                val uriBuilder = uri.buildUpon()
                // appendQueryParameter encodes each value and adds it after any query already in
                // the URL. money comes from orderPrice, and couponid is always "0" whatever
                // couponId the item holds.
                uriBuilder.appendQueryParameter("money", payRequestItem.orderPrice)
                uriBuilder.appendQueryParameter("couponid", "0")
                // sid ties the page to the current user session. payid and paytype below come from
                // the config channel, not from the caller.
                uriBuilder.appendQueryParameter("sid", CDId.getUserSession())
                uriBuilder.appendQueryParameter("payid", payChannelItem.payId.toString())
                uriBuilder.appendQueryParameter("paytype", payChannelItem.payType.toString())
                uriBuilder.appendQueryParameter("ver", CDConstants.PROTOCOL_VERSION.toString())
                uriBuilder.appendQueryParameter("mt", "4")
                uriBuilder.appendQueryParameter("appver", AppUtil.getAppVersion(CDApplication.CONTEXT))
                uriBuilder.appendQueryParameter("x", CDConstants.PRODUCT_X)
                uriBuilder.appendQueryParameter("corever", "3")
                uriBuilder.appendQueryParameter("uniqueappid", CDConstants.UNIQUE_APP_ID)
                // langid is the app's current language id, sent as a number.
                val langId = CDLanguageUtil.getCurrentLangId(CDApplication.CONTEXT)
                uriBuilder.appendQueryParameter("langid", langId.toString())
                uriBuilder.appendQueryParameter("configver", PayConstants.RECHARGE_ITEM_CONFIG_VERSION.toString())
                uriBuilder.appendQueryParameter("payconfigid", payRequestItem.payConfigId.toString())
                uriBuilder.appendQueryParameter("shopitemid", payRequestItem.shopItemId)
                // Started without a request code, so the caller gets no activity result from this
                // page.
                CDWebViewActivity.start(activity, uriBuilder.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 支付H5支付方式
     */
    fun payH5(activity: Activity?, requestCode: Int, payRequestItem: PayRequestItem?, paymentTypeInfo: PaymentTypeInfo?) {
        // Returns silently on any null argument. thirdPaymentUrl itself is not checked for blank
        // here.
        if (activity == null || payRequestItem == null || paymentTypeInfo == null) {
            return
        }

        // Same config-then-lookup order as payH5WithoutPaymentInfo. The H5 channel (code 15)
        // supplies payid and paytype.
        CoroutineUtil.mainCoroutineScope().launch {
            if (!PayManager.isPayConfigPrepared()) {
                PayManager.requestPayConfig()
            }

            // H5支付项的支付code为15
            val payChannelItem = PayManager.getPayChannelItemByPayCodeType(
                15,
                -1
            )
            // Same diagnostic report as the bare-URL variant, plus paymentTypeInfo. Only a toast
            // follows; no recharge event is posted.
            if (payChannelItem == null) {
                SensorsDataHelper.reportAppClientBiz(
                    "PayBizError",
                    "支付xml配置中找不到H5相关支付项的配置。当前请求的支付方式为：15",
                    "当前下发的未解析的配置内容为：${PayManager.cachedBase64PayConfigContent}" +
                            "\n解析后的数据为：${PayManager.merchandiseList}\npayRequestItem: $payRequestItem" +
                            "\npaymentTypeInfo: $paymentTypeInfo"
                )
                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                return@launch
            }

            try {
                // The base URL is the method's own thirdPaymentUrl. pay_code and pmid identify the
                // chosen H5 method, and the remaining parameters match payH5WithoutPaymentInfo.
                val uri = Uri.parse(paymentTypeInfo.thirdPaymentUrl)
                val uriBuilder = uri.buildUpon()
                uriBuilder.appendQueryParameter("pay_code", paymentTypeInfo.code.toString())
                uriBuilder.appendQueryParameter("pmid", paymentTypeInfo.pmId)
                uriBuilder.appendQueryParameter("money", payRequestItem.orderPrice)
                uriBuilder.appendQueryParameter("couponid", "0")
                uriBuilder.appendQueryParameter("sid", CDId.getUserSession())
                uriBuilder.appendQueryParameter("payid", payChannelItem.payId.toString())
                uriBuilder.appendQueryParameter("paytype", payChannelItem.payType.toString())
                uriBuilder.appendQueryParameter("ver", CDConstants.PROTOCOL_VERSION.toString())
                uriBuilder.appendQueryParameter("mt", "4")
                uriBuilder.appendQueryParameter("appver", AppUtil.getAppVersion(CDApplication.CONTEXT))
                uriBuilder.appendQueryParameter("x", CDConstants.PRODUCT_X)
                uriBuilder.appendQueryParameter("corever", "3")
                uriBuilder.appendQueryParameter("uniqueappid", CDConstants.UNIQUE_APP_ID)
                val langId = CDLanguageUtil.getCurrentLangId(CDApplication.CONTEXT)
                uriBuilder.appendQueryParameter("langid", langId.toString())
                uriBuilder.appendQueryParameter("configver", PayConstants.RECHARGE_ITEM_CONFIG_VERSION.toString())
                uriBuilder.appendQueryParameter("payconfigid", payRequestItem.payConfigId.toString())
                uriBuilder.appendQueryParameter("shopitemid", payRequestItem.shopItemId)

                // Passing requestCode lets the calling activity receive the web page's result.
                CDWebViewActivity.start(activity, uriBuilder.toString(), requestCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * @param extraParam 充值成功、失败或取消时随事件回传的参数
     */
    fun pay(activity: Activity?, payRequestItem: PayRequestItem?, payType: Int = 0, extraParam: String = "") {
        // A null activity or item returns without posting any recharge event.
        if (activity == null || payRequestItem == null) {
            return
        }
        // Checked once before launching. The activity can still finish while the coroutine runs.
        val hasDestroyed = activity.isDestroyed || activity.isFinishing
        if (hasDestroyed) {
            return
        }

        CoroutineUtil.mainCoroutineScope().launch {

            try {
                // 默认的paytype为0，此时需要从缓存中获取
                // 如果缓存中也没有，海外和国内使用不同的默认支付方式
                var finalPayType = payType
                // Resolution example: payType 0 with stored 0 gives 3 abroad and 1 at home;
                // payType 0 with stored 2 gives 2. The resolved value is saved before any lookup,
                // even if this attempt later fails.
                if (finalPayType == 0) {
                    finalPayType = AppPreferencesHelper.get().getInt("lastPayType", 0)
                    if (finalPayType == 0) {
                        finalPayType = if (CDConstants.IS_ABROAD) 3 else 1
                    }
                }

                // 把最终要使用的payType缓存下来，方便下一次支付时直接使用
                AppPreferencesHelper.get().putInt("lastPayType", finalPayType)

                // 非金币商店用户在海外华为渠道包中使用华为支付时，改用华为的商品ID
                val user = UserManager.user
                // Mutates the caller's item in place. A detainment retry reusing the same item
                // therefore keeps the Huawei item id.
                if (user == null || !user.isCoinShopUser()) {
                    if (CDConstants.IS_ABROAD && CDConstants.IS_HUAWEI && finalPayType == 4) {
                        if (!payRequestItem.hwItemId.isNullOrBlank()) {
                            payRequestItem.itemId = payRequestItem.hwItemId
                        }
                    }
                }

                // 把payType转换为支付配置中的支付code，未知的payType按海外或国内取默认值
                var payCodeType = when (finalPayType) {
                    1 -> 14
                    2 -> 3
                    3 -> 12
                    4 -> 24
                    else -> -1
                }

                if (payCodeType == -1) {
                    payCodeType = if (CDConstants.IS_ABROAD) 12 else 14
                }

                // The config must be loaded before the channel lookup below. Otherwise the lookup
                // can return null and the attempt fails.
                if (!PayManager.isPayConfigPrepared()) {
                    // 请求支付配置
                    PayManager.requestPayConfig()
                }

                // code为3时，取该分类下第一个viewType不为4的渠道
                val finalPayChannelItem = if (payCodeType == 3) {
                    // For Alipay the first channel in category 3 whose viewType is not 4 is used.
                    // A missing category or no matching channel yields null.
                    PayManager.getPayCategoryByCode(3)?.channelList?.firstOrNull { it.viewType != 4 }
                } else {
                    PayManager.getPayChannelItemByPayCodeType(payCodeType, -1)
                }

                // No channel: report the config for diagnosis, toast, and post rechargeFailed so
                // listeners can reset.
                if (finalPayChannelItem == null) {
                    val msg = "支付xml配置中找不到相关支付项的配置。当前请求的支付方式为：${payCodeType}"
                    SensorsDataHelper.reportAppClientBiz(
                        "PayBizError",
                        msg,
                        "当前下发的未解析的配置内容为：${PayManager.cachedBase64PayConfigContent}" +
                                "\n解析后的数据为：${PayManager.merchandiseList}\npayRequestItem：$payRequestItem" +
                                "\npayType: $payType"
                    )
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)

                    // 通知充值失败
                    LiveEventBus.get<LocalRechargeResult>("rechargeFailed").post(LocalRechargeResult(extraParam))
                    return@launch
                }

                // Only codes 12 and 24 carry a payload, formatted "<package>|<itemId>"; itemId may
                // already be the Huawei id set above. Other codes send an empty payload.
                val developerPayload =
                    if (payCodeType == 12 || payCodeType == 24) {
                        // Google和华为支付时，拼上包名和商品ID
                        AppUtil.getPackageName(CDApplication.CONTEXT) + "|" + payRequestItem.itemId
                    } else {
                        ""
                    }

                // The channel's payType and payId come from config and everything else from the
                // request item. A null order ends the attempt with a toast and rechargeFailed.
                val order = PayManager.createOrder(
                    finalPayChannelItem.payType,
                    finalPayChannelItem.payId,
                    payRequestItem.payConfigId,
                    payRequestItem.itemId,
                    payRequestItem.shopItemId,
                    payRequestItem.orderPrice,
                    payRequestItem.couponId,
                    payRequestItem.paySource,
                    developerPayload,
                    payRequestItem.ticketId,
                    payRequestItem.rechargeTarget,
                    payRequestItem.fromSource,
                    payRequestItem.bookId
                )

                if (order == null) {
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                    // 通知充值失败
                    LiveEventBus.get<LocalRechargeResult>("rechargeFailed").post(LocalRechargeResult(extraParam))
                    return@launch
                }

                // Each config code reachable from the mapping above selects one channel route.
                val routePath = when (payCodeType) {
                    3 -> {
                        "/cd_pay_alipay/pay"
                    }

                    14 -> {
                        "/cd_pay_wechat/pay"
                    }

                    12 -> {
                        "/cd_pay_google/pay"
                    }

                    24 -> {
                        "/cd_pay_huawei/pay"
                    }

                    else -> ""
                }

                if (routePath.isEmpty()) {
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                    // 通知充值失败
                    LiveEventBus.get<LocalRechargeResult>("rechargeFailed").post(LocalRechargeResult(extraParam))
                    return@launch
                }

                // Each callback outcome posts exactly one LiveEventBus event carrying extraParam.
                PayManager.pay(routePath, activity, payRequestItem, order, object : IPayCallback {
                    // Runs the detainment check before posting rechargeCancel. It passes the
                    // caller's original payType, possibly 0, which a retry re-resolves from
                    // lastPayType.
                    override fun cancel() {
                        // 此时处理充值挽留
                        handleRechargeDetainment(activity, payRequestItem, payType)
                        LiveEventBus.get<LocalRechargeResult>("rechargeCancel").post(LocalRechargeResult(extraParam))
                    }

                    // code and desc are not used; every failure shows the same toast.
                    override fun failed(code: Int, desc: String?) {
                        ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                        LiveEventBus.get<LocalRechargeResult>("rechargeFailed")
                            .post(LocalRechargeResult(extraParam))
                    }

                    // The success report sends orderPrice before listeners are told.
                    override fun success() {
                        ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_success)

                        // 上报充值成功事件
                        ReportManager.rechargeSuccess(payRequestItem.orderPrice)

                        // 通知充值成功
                        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").post(LocalRechargeResult(extraParam))
                    }

                })
            } catch (e: Exception) {
                // An exception thrown inside this try is only printed. No recharge event is posted
                // in that case.
                e.printStackTrace()
            }
        }
    }

    /**
     * Asks the server for a retention offer keyed by shopItemId, orderPrice and couponId. Only a
     * Success whose value is a RechargeDetainmentInfo leads to a dialog. Type 1 offers customer
     * service or paying again, types 2 and 3 offer a confirm, and any other type shows nothing.
     */
    private fun handleRechargeDetainment(activity: Activity, payRequestItem: PayRequestItem, payType: Int) {
        CoroutineUtil.mainCoroutineScope().launch {
            // Error results are ignored, and the cancel is left as is.
            when (val result = PayManager.getRechargeDetainment(payRequestItem.shopItemId, payRequestItem.orderPrice, payRequestItem.couponId)) {
                is RequestResult.Success -> {
                    // A success value of another type ends quietly.
                    val rechargeDetainmentInfo = result.value as? RechargeDetainmentInfo ?: return@launch
                    // 此时Activity可能已经被销毁，需要判断
                    if (activity.isFinishing || activity.isDestroyed) {
                        return@launch
                    }
                    when (rechargeDetainmentInfo.type) {
                        1 -> {
                            // runCatching swallows any exception from building or showing the
                            // dialog, so a failed dialog leaves the cancel unchanged.
                            runCatching {
                                val dialog = PayDetailFailedDialog(activity)
                                dialog.listener = object : PayDetailFailedDialog.Listener {
                                    // Opens the customer-service conversation and closes the
                                    // dialog; no payment is retried.
                                    override fun onContactService() {
                                        CDCustomService.showConversationView(activity)
                                        dialog.dismiss()
                                    }

                                    override fun onPay() {
                                        // The retry keeps the item but takes the offer's
                                        // paySource. extraParam is not passed, so its events carry
                                        // "".
                                        val newPayRequestItem = payRequestItem.copy(paySource = rechargeDetainmentInfo.paySource)
                                        // 直接用上一次的支付方式，不用再弹窗让用户选择
                                        pay(activity, newPayRequestItem, payType)
                                        dialog.dismiss()
                                    }
                                }
                                dialog.show()
                            }
                        }

                        // Types 2 and 3 share one confirm dialog, filled from the offer after it
                        // is shown.
                        2, 3 -> {
                            runCatching {
                                val dialog = DetainmentConfirmDialog(activity)
                                dialog.setCallback(object : DetainmentConfirmDialog.Callback {
                                    override fun onConfirm() {
                                        // The offer's ticketId is stored as a string on the copied
                                        // item along with its paySource. The retry then goes
                                        // through pay() with the same payType.
                                        val newPayRequestItem = payRequestItem.copy(ticketId = rechargeDetainmentInfo.ticketId.toString(), paySource = rechargeDetainmentInfo.paySource)
                                        // 直接用上一次的支付方式，不用再弹窗让用户选择
                                        pay(activity, newPayRequestItem, payType)
                                        dialog.dismiss()
                                    }
                                })
                                dialog.show()
                                dialog.setInfo(rechargeDetainmentInfo)
                            }
                        }

                        // 其他类型不处理
                    }
                }

                is RequestResult.Error -> {

                }
            }
        }
    }

    /**
     * 开始支付
     *
     * @param requestCode 打开H5支付页时使用的requestCode
     * @param payCode 支付的渠道类型，接口里写死的，支付宝为3，微信为14
     */
    fun startPayment(
        activity: Activity?,
        requestCode: Int,
        payCode: Int,
        requestItem: PayRequestItem?,
        paymentTypeInfo: PaymentTypeInfo,
        extraParam: String = "",
    ) {
        // Only activity is checked here. A null requestItem reaches pay() or payH5, which both
        // return on it.
        if (activity == null) {
            return
        }

        // Here payCode is a config code, while pay() takes a pay type. Code 12 maps to type 3 and
        // code 24 to type 4.
        when (payCode) {
            // Google and Huawei always take the native path, even when paymentTypeInfo names an H5
            // method.
            12 -> {
                PayBizManager.pay(activity, requestItem, 3, extraParam)
            }

            24 -> {
                PayBizManager.pay(activity, requestItem, 4, extraParam)
            }

            else -> {
                // With no payment info, Alipay (code 3) and WeChat (code 14) pass their pay types 2
                // and 1; any other code passes type 0, so pay() uses the last stored type or the
                // regional default.
                if (paymentTypeInfo.isUnspecified()) {
                    PayBizManager.pay(activity, requestItem, when (payCode) { 3 -> 2; 14 -> 1; else -> 0 }, extraParam)
                } else {
                    // The H5 path sends paymentTypeInfo.code rather than payCode. extraParam is
                    // not forwarded, so this path posts no recharge events.
                    PayBizManager.payH5(activity, requestCode, requestItem, paymentTypeInfo)
                }
            }
        }
    }

    /**
     * The coin shop's purchase: startPayment for [payCode] with the screen's recharge target, entry source and book
     * carried on the request item.
     *
     * @param extraParam 充值成功、失败或取消时随事件回传的参数
     */
    fun pay(
        activity: Activity?,
        requestCode: Int,
        payCode: Int,
        requestItem: PayRequestItem?,
        paymentTypeInfo: PaymentTypeInfo,
        rechargeTarget: Int,
        extraParam: String = "",
        fromSource: String = "",
        bookId: String = "",
    ) {
        // Sets the coin shop's rechargeTarget, fromSource and bookId on the item, which
        // createOrder sends with the order. A null item stays null and the call ends with nothing
        // shown.
        val item = requestItem?.copy(rechargeTarget = rechargeTarget, fromSource = fromSource, bookId = bookId)
        startPayment(activity, requestCode, payCode, item, paymentTypeInfo, extraParam)
    }
}
