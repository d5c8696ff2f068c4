package com.tormelin.component.pay.base.model

/** The server's order for a payment: the channel pays it under orderId. */
data class PayCreateOrderResult(
    val orderId: String = "",
    val developerPayload: String = "",
)
