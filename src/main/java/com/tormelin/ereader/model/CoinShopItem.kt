/*
 * A coin pack of the coin shop: price, pay type, coupon, tag and tracking fields, all mutable, and
 * the timer of a limited offer.
 */
package com.tormelin.ereader.model

/** A coin pack. A limited offer (actTime > 0) counts down from lastUpdateTime once exposed. */
data class CoinShopItem(
    var id: Int = 0,
    var itemId: String = "",
    var shopItemId: Long = 0,
    var price: Double = 0.0,
    var code: Int = 0,
    var title: String? = null,
    var detail: String? = null,
    var extStr: String? = null,
    var extIconUrl: String? = null,
    var percentage: String? = null,
    var chargeItemTag: String? = null,
    var bottomLeftTagName: String? = null,
    var shopPayType: Int = 0,
    var isDefault: Boolean = false,
    var isSelected: Boolean = false,
    var canUseCoupon: Boolean = false,
    var couponId: String = "0",
    var couponRemark: String? = null,
    var couponExtIconUrl: String? = null,
    var payCustomData: String? = null,
    var cdTrackPosition: String? = null,
    var needExpose: Boolean = false,
    var costKey: String = "",
    var actTime: Long = 0,
    var lastUpdateTime: Long = 0,
    var correspondingSkuItemList: List<PaymentCorrespondingSkuItem> = emptyList(),
) {
    /**
     * Offer end: lastUpdateTime plus actTime × 1000 (seconds to ms when lastUpdateTime is in ms),
     * e.g. 1,000,000 + 60 × 1000 = 1,060,000.
     */
    fun activityEndTime() = lastUpdateTime + actTime * 1000
}
