/*
 * Checks TipDialog in night mode: an empty title is hidden, a set icon is shown, the content uses
 * night mode's text colour, and the confirm button calls the listener once.
 */
package com.tormelin.ereader.widget

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TipDialogTest {
    @Test
    fun nightDialogShowsTipAndConfirms() {
        val dialog = TipDialog(Robolectric.buildActivity(Activity::class.java).setup().get(), nightMode = true)
        var confirmed = 0
        dialog.show()
        // An empty title hides the title view.
        dialog.setTitle("")
        // Setting an icon makes the icon view visible.
        dialog.setIcon(R.drawable.default_user_head)
        dialog.setContent("Chapter unlocked")
        dialog.setConfirmListener(object : TipDialog.ConfirmListener {
            override fun onConfirm() { confirmed++ }
        })
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.titleView).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<ImageView>(R.id.iconView).visibility)
        val content = dialog.findViewById<TextView>(R.id.contentView)
        assertEquals("Chapter unlocked", content.text.toString())
        // The fixed content text colour the dialog uses in night mode.
        assertEquals(0x61ffffff, content.currentTextColor)
        dialog.findViewById<TextView>(R.id.confirmBtn).performClick()
        assertEquals(1, confirmed)
    }
}
