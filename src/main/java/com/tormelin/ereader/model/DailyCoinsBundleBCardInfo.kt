/*
 * A daily coins bundle card: texts for the card, its gifts, tracking and offer timing. It is
 * Serializable, so every field, including the CardReward and SKU lists, must be too.
 */
package com.tormelin.ereader.model

import java.io.Serializable

/** A daily coins bundle: coins now plus the gifts (extCardRewards) it brings. */
data class DailyCoinsBundleBCardInfo(
    var id: Int = 0,
    var itemId: String = "",
    var shopItemId: Long = 0,
    var price: Double = 0.0,
    var code: Int = 0,
    var title: String? = null,
    var priceText: String? = null,
    var giftText: String? = null,
    var isTla: Boolean = false,
    var extCardRewards: List<CardReward>? = null,
    var payCustomData: String? = null,
    var cdTrackPosition: String? = null,
    var needExpose: Boolean = false,
    var costKey: String = "",
    var actTime: Long = 0,
    var lastUpdateTime: Long = 0,
    var correspondingSkuItemList: List<PaymentCorrespondingSkuItem> = emptyList(),
) : Serializable {
    /**
     * Offer end in ms; the adapter turns end minus now into seconds left.
     */
    fun activityEndTime() = lastUpdateTime + actTime * 1000
}
