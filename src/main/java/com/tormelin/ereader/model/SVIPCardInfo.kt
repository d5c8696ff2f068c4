/*
 * An SVIP card of the coin shop: price, texts, rule, tracking and the same offer timing as the
 * coin packs.
 */
package com.tormelin.ereader.model

data class SVIPCardInfo(
    var id: Int = 0,
    var itemId: String = "",
    var shopItemId: Long = 0,
    var price: Double = 0.0,
    var code: Int = 0,
    var isFree: Boolean = false,
    var title: String? = null,
    var subTitle: String? = null,
    var btnString: String? = null,
    var tipStr: String? = null,
    var ruleText: String? = null,
    var svipType: Int = 0,
    var payCustomData: String? = null,
    var cdTrackPosition: String? = null,
    var needExpose: Boolean = false,
    var costKey: String = "",
    var actTime: Long = 0,
    var lastUpdateTime: Long = 0,
    var correspondingSkuItemList: List<PaymentCorrespondingSkuItem> = emptyList(),
) {
    /**
     * Offer end: lastUpdateTime plus actTime × 1000, e.g. 500 + 2 × 1000 = 2,500.
     */
    fun activityEndTime() = lastUpdateTime + actTime * 1000
}
