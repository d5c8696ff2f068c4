/*
 * A dialog without a window title; the caller sets its texts and button visibility after
 * construction. The init block inflates the layout and sends both clicks to listener, and the
 * dialog never closes itself on a click.
 */
package com.tormelin.component.pointscenter.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import com.tormelin.component.pointscenter.R

/** Tells that the friend resisted a collect; negative closes, positive usually takes a walk. */
class BeResistedDialog(context: Context) : Dialog(context) {

    /**
     * Read at click time, so it may be set after construction; while it is null, both buttons do
     * nothing.
     */
    var listener: BeResistedListener? = null

    private val titleView: TextView
    private val contentView: TextView
    private val positiveBtn: TextView
    private val negativeBtn: TextView

    init {
        // Android requires this before content is added, so it comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.cdc_pc_dialog_be_resisted)
        titleView = findViewById(R.id.dialogTitleView)
        contentView = findViewById(R.id.dialogContentView)
        positiveBtn = findViewById(R.id.positiveBtn)
        negativeBtn = findViewById(R.id.negativeBtn)
        positiveBtn.setOnClickListener { listener?.onPositiveClick(this) }
        negativeBtn.setOnClickListener { listener?.onNegativeClick(this) }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
     */
    fun setButtonsVisible(positive: Boolean, negative: Boolean) {
        positiveBtn.visibility = if (positive) View.VISIBLE else View.GONE
        negativeBtn.visibility = if (negative) View.VISIBLE else View.GONE
    }

    /**
     * Writes into the layout's own title view, since the window title is turned off.
     */
    override fun setTitle(@StringRes titleId: Int) = titleView.setText(titleId)

    fun setContentText(text: String) {
        contentView.text = text
    }

    fun setPositiveText(@StringRes resId: Int) = positiveBtn.setText(resId)

    fun setNegativeText(@StringRes resId: Int) = negativeBtn.setText(resId)

    interface BeResistedListener {
        fun onPositiveClick(dialog: BeResistedDialog)
        fun onNegativeClick(dialog: BeResistedDialog)
    }
}
