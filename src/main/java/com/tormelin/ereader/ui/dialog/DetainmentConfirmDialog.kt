package com.tormelin.ereader.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.pay.base.model.RechargeDetainmentInfo
import com.tormelin.ereader3.pt.R

/** The server's ticket offer to a user who left a payment; confirming pays again with the ticket. */
class DetainmentConfirmDialog(activity: Activity) : BaseDialog(activity) {

    interface Callback {
        fun onConfirm()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun getContentViewResId() = R.layout.detainment_confirm_dialog

    override fun setupDialog(contentView: View) {
        contentView.findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.confirmBtn).setOnClickListener { callback?.onConfirm() }
    }

    /** Shows the offer; call it after show(). */
    fun setInfo(info: RechargeDetainmentInfo) {
        findViewById<TextView>(R.id.titleView).text = info.title
        findViewById<TextView>(R.id.contentView).text = info.content
        if (!info.buttonText.isNullOrBlank()) findViewById<TextView>(R.id.confirmBtn).text = info.buttonText
    }
}
