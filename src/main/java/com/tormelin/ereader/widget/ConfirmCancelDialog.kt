/*
 * A two-button dialog with a title, a message, and negative and positive buttons. Clicks on either
 * button go to a single ButtonListener. Both buttons get this class as their click handler once
 * the dialog is created, and onClick picks onNegative or onPositive by view id. The title and
 * content setters hide their TextView when the text is null or blank, so an empty string removes
 * the row instead of leaving blank space.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tormelin.app.ereader.R.id
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.pt.R

class ConfirmCancelDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * This stays null until setButtonListener is called, and button clicks before then are
     * ignored.
     */
    private var listener: ButtonListener? = null

    fun setContent(content: CharSequence) {
        findViewById<TextView>(id.contentView)?.apply {
            text = content
            // Visibility follows the text just set, so whitespace-only content such as "  " hides
            // the view.
            visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    fun setContentRes(resId: Int) {
        findViewById<TextView>(id.contentView)?.apply {
            setText(resId)
            visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    fun setPositiveText(resId: Int) {
        findViewById<TextView>(id.positiveBtn)?.let {
            it.setText(resId)
        }
    }

    fun setButtonListener(listener: ButtonListener?) {
        this.listener = listener
    }

    /**
     * Neither branch dismisses the dialog; closing it is left to the listener.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.negativeBtn -> {
                listener?.onNegative()
            }

            R.id.positiveBtn -> {
                listener?.onPositive()
            }

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        findViewById<TextView>(id.negativeBtn).setOnClickListener(this)
        findViewById<TextView>(id.positiveBtn).setOnClickListener(this)
    }

    override fun getContentViewResId() = R.layout.common_dialog

    interface ButtonListener {

        fun onNegative()
        fun onPositive()
    }

    override fun setTitle(title: CharSequence?) {
        if (title.isNullOrBlank()) {
            findViewById<TextView>(id.titleView)?.apply {
                text = ""
                visibility = View.GONE
            }
        } else {
            findViewById<TextView>(id.titleView)?.apply {
                text = title
                visibility = View.VISIBLE
            }
        }
    }

    override fun setTitle(resId: Int) {
        setTitle(context.resources.getText(resId))
    }
}
