package com.tormelin.ereader.pay.base.model

/** The server's offer to a user who left a payment: 1 customer service or pay again, 2 and 3 a ticket to confirm. */
data class RechargeDetainmentInfo(
    val type: Int = 0,
    val paySource: String = "",
    val ticketId: Long = 0,
    val title: String? = null,
    val content: String? = null,
    val buttonText: String? = null,
)
