/*
 * Checks that ConfirmCancelDialog hides its title or content view when given blank text and passes
 * each button's click to the listener.
 */
package com.tormelin.ereader.widget

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmCancelDialogTest {
    @Test
    fun showsTextsHidesBlankTitleAndForwardsButtons() {
        val dialog = ConfirmCancelDialog(Robolectric.buildActivity(Activity::class.java).setup().get())
        val clicks = ArrayList<String>()
        dialog.show()
        // A title of only a space counts as blank, and its view is gone.
        dialog.setTitle(" ")
        dialog.setContent("Delete the book?")
        dialog.setButtonListener(object : ConfirmCancelDialog.ButtonListener {
            override fun onNegative() { clicks += "negative" }
            override fun onPositive() { clicks += "positive" }
        })
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.titleView).visibility)
        assertEquals("Delete the book?", dialog.findViewById<TextView>(R.id.contentView).text.toString())
        // Content can be hidden after it has been shown by setting it empty.
        dialog.setContent("")
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.contentView).visibility)
        dialog.findViewById<TextView>(R.id.negativeBtn).performClick()
        dialog.findViewById<TextView>(R.id.positiveBtn).performClick()
        assertEquals(listOf("negative", "positive"), clicks)
        // Neither button closes the dialog.
        assertTrue(dialog.isShowing)
    }
}
