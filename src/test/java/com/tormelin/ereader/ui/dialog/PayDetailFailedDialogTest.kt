/*
 * Checks the pay-failed dialog: the contact service button calls only onContactService and leaves
 * the dialog open, while the close button dismisses it.
 */
package com.tormelin.ereader.ui.dialog

import android.app.Activity
import android.view.View
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayDetailFailedDialogTest {
    @Test
    fun contactServiceReachesListenerAndCloseDismisses() {
        val dialog = PayDetailFailedDialog(Robolectric.buildActivity(Activity::class.java).setup().get())
        val clicks = ArrayList<String>()
        // onPay is recorded too, so a click that reached the wrong callback would show up in the
        // list.
        dialog.listener = object : PayDetailFailedDialog.Listener {
            override fun onContactService() { clicks += "service" }
            override fun onPay() { clicks += "pay" }
        }
        dialog.show()
        dialog.findViewById<View>(R.id.contactServiceBtn).performClick()
        assertEquals(listOf("service"), clicks)
        // Contacting service does not dismiss the dialog.
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.closeBtn).performClick()
        assertFalse(dialog.isShowing)
    }
}
