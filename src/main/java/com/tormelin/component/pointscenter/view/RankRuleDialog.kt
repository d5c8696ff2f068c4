/*
 * Shows the ranking rules in a dialog without a title, which its positive button dismisses.
 */
package com.tormelin.component.pointscenter.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import com.tormelin.component.pointscenter.R

/** How the donation ranking is counted. */
class RankRuleDialog(context: Context) : Dialog(context) {
    init {
        // The feature request comes before setContentView, because the window refuses feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.cdc_pc_dialog_rank_rule)
        findViewById<View>(R.id.positiveBtn).setOnClickListener { dismiss() }
    }
}
