package com.tormelin.component.pay.base.model

/** What a purchase asks for; the pay flow sends it to the server's order and to the channel. */
data class PayRequestItem(
    val payConfigId: Int,
    var itemId: String,
    val shopItemId: String,
    val orderPrice: String,
    val ticketId: String = "",
    val couponId: String = "0",
    val paySource: String = "",
    val payCustomData: String? = null,
    val hwItemId: String? = null,
    val rechargeTarget: Int = -1,
    val fromSource: String = "",
    val bookId: String = "",
)
