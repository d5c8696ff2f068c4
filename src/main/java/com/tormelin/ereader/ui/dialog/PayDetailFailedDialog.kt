/*
 * Shows a payment-failed dialog that cannot be cancelled by the back key or an outside touch, so
 * only the close button dismisses it. The contact and pay buttons call the optional listener
 * without closing the dialog. Each click is passed to the Sensors Data tracker after it has been
 * handled.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.pt.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class PayDetailFailedDialog(context: Context): BaseDialog(context),View.OnClickListener {

    var listener: Listener? = null

    interface Listener{
        fun onContactService()
        fun onPay()
    }

    override fun dismiss() {
        super.dismiss()
        // The listener is cleared on dismissal, so it must be set again before the dialog is shown
        // another time.
        listener = null
    }

    override fun getContentViewResId(): Int {
        return R.layout.pay_detailment_failed_dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.contactServiceBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.payBtn).setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when(v.id){
            R.id.closeBtn -> {
                dismiss()
            }
            R.id.contactServiceBtn -> {
                listener?.onContactService()
            }
            R.id.payBtn -> {
                listener?.onPay()
            }
        }
        // This runs after the branch, so a click on the close button is tracked after the dialog
        // has been dismissed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
