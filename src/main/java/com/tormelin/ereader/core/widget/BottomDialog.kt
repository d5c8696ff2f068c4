package com.tormelin.ereader.core.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.tormelin.ereader.core.base.BaseDialog

/**
 * A dialog that sits at the bottom of the screen, as wide as the screen.
 */
abstract class BottomDialog(context: Context) : BaseDialog(context) {

    override fun setupDialog(contentView: View) {
        super.setupDialog(contentView)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
