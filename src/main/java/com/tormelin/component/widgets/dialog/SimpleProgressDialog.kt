/*
 * A dialog holding only an indeterminate ProgressBar on a transparent window.
 */
package com.tormelin.component.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/** An indeterminate loading dialog. */
class SimpleProgressDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        // Taps outside the dialog do not close it, but the back key still can, since the dialog
        // stays cancelable.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
