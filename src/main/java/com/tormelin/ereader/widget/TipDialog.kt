/*
 * A single-button tip dialog with an optional icon, title and message, whose confirm button calls
 * a ConfirmListener. In night mode, setupDialog first runs the base setup. It then swaps the root
 * and confirm button backgrounds for night drawables and recolors the text with fixed ARGB values.
 * The confirm click handler is attached in the same method in either mode.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tormelin.app.ereader.R.id
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.pt.R

class TipDialog(context: Context, val nightMode: Boolean = false) :
    BaseDialog(context) {

    private var confirmListener: ConfirmListener? = null

    override fun setTitle(resId: Int) {
        setTitle(context.resources.getText(resId))
    }

    /**
     * The icon view is only ever made visible here; nothing in this class hides it again.
     */
    fun setIcon(resId: Int) {
        findViewById<ImageView>(id.iconView).setImageResource(resId)
        findViewById<ImageView>(id.iconView).visibility = View.VISIBLE
    }

    /**
     * Null or blank titles clear the text and hide the view, so the dialog shows no empty title
     * row.
     */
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


    override fun setupDialog(contentView: View) {
        super.setupDialog(contentView)
        if (nightMode) {
            findViewById<RelativeLayout>(id.rootView).setBackgroundResource(R.drawable.common_dialog_night_bg)
            findViewById<TextView>(id.titleView).setTextColor(Color.parseColor("#deffffff"))
            findViewById<TextView>(id.contentView).setTextColor(Color.parseColor("#61ffffff"))
            findViewById<TextView>(id.confirmBtn).setTextColor(Color.parseColor("#deffffff"))
            findViewById<TextView>(id.confirmBtn).setBackgroundResource(R.drawable.common_positive_btn_night_bg)
        }
        // The listener is read at click time, so setConfirmListener may be called before or after
        // setup; without one, clicking does nothing.
        findViewById<TextView>(id.confirmBtn).setOnClickListener {
            confirmListener?.onConfirm()
        }
    }

    fun setContent(content: String) {
        findViewById<TextView>(id.contentView)?.let {
            it.text = content
        }
    }

    fun setContentRes(resId: Int) {
        findViewById<TextView>(id.contentView)?.let {
            it.setText(resId)
        }
    }

    fun setConfirmText(resId: Int) {
        findViewById<TextView>(id.confirmBtn)?.let {
            it.setText(resId)
        }
    }

    fun setConfirmListener(confirmListener: ConfirmListener) {
        this.confirmListener = confirmListener
    }

    override fun getContentViewResId() = R.layout.common_tip_dialog

    interface ConfirmListener {

        fun onConfirm()
    }
}
