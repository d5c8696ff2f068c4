/*
 * Pay-hint page wrapping an optional hint view, forwarding alpha, lines and clearing to it; each
 * forward does nothing while the view is null.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import java.util.ArrayList

class PayHintPage : AdditionalPage() {
    @JvmField
    var payHintView: ReadPagePayHintBaseView? = null

    fun clearView() {
        payHintView?.clearView()
        // Dropping the reference after clearing makes later setAlpha and setHintLines no-ops and
        // makes isReady return true.
        payHintView = null
    }

    fun setAlpha(alpha: Float) {
        payHintView?.setHintAlpha(alpha)
    }

    fun setHintLines(lines: ArrayList<String>?) {
        payHintView?.setLines(lines)
    }

    val isRechargeView: Boolean
        get() = payHintView is ReadPagePayHintRechargeBuyNowView

    /**
     * With no view attached there is nothing to wait on, so the page counts as ready.
     */
    val isReady: Boolean
        get() = if (payHintView != null) {
            payHintView!!.isReady
        } else {
            true
        }
}
