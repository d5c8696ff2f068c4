package com.tormelin.ereader.model

/** One payment type; the local one (isLocal) stands for "none chosen" and makes the pay flow use the last pay type. */
data class PaymentTypeInfo(
    val isLocal: Boolean = false,
    var code: Int = 0,
    var minMoney: Double = 0.0,
    var imgUrl: String? = null,
    var thirdPaymentUrl: String = "",
    var pmId: String = "",
) {
    fun isUnspecified() = isLocal
}
