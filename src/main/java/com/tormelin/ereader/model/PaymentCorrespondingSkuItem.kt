package com.tormelin.ereader.model

import java.io.Serializable

/** A payment type's own SKU of an item. */
data class PaymentCorrespondingSkuItem(
    var code: Int = 0,
    var id: Int = 0,
    var itemId: String = "",
    var tip: String? = null,
    var shopPayType: Int = 0,
    var extStr: String? = null,
    var percentage: String? = null,
    var subTitle: String? = null,
    var btnString: String? = null,
    var svipType: Int = 0,
) : Serializable
