package com.tormelin.ereader.model

/** The coin shop's page as the server answers it. */
data class CoinShopPage(
    var paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    var newBonusCards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf(),
    var svipItems: ArrayList<SVIPCardInfo> = arrayListOf(),
    var itemList: ArrayList<CoinShopItem> = arrayListOf(),
    var paySource: String = "",
    var marquee: List<MarqueeMsg>? = null,
    /** Seconds left of the double-coins offer. */
    var remainingTime: Long = 0,
    var hasCoupon: Boolean = false,
    var couponNumRemark: String? = null,
)
