package com.tormelin.component.pay.base

/** The app's virtual currency: the merchandise that the pay configuration sells. */
object CDPay {
    var merchantId: Long = 1L
    var mMerchandiseName: String = "coins"
}
