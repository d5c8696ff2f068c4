package com.tormelin.component.pay.base

/** How a payment channel reports the end of a payment. */
interface IPayCallback {
    fun success()

    fun failed(code: Int, desc: String?)

    /** The user left without paying; the order stays unpaid. */
    fun cancel()
}
