/*
 * Checks the full-book purchase dialog in night mode with a signed-in reader. The bound book's
 * name, author and price, and the account balance, appear in their views. The root takes the night
 * background colour. The recharge and buy buttons call the listener in click order without closing
 * the dialog.
 */
package com.tormelin.ereader.ui.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.signInDemoReader
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class BuyFullBookDialogTest {
    @Test
    fun showsBookAndBalanceInNightColoursAndButtonsReachListener() {
        StubServer.ensureStarted()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The balance of 350 checked below is never passed to the dialog; it follows from this
        // signed-in demo reader, so this call must come before the dialog is built.
        signInDemoReader()
        // commit writes synchronously, so the night flag is stored before the dialog is created.
        activity.getSharedPreferences(ReadBookControl.PREFS_NAME, 0).edit()
            .putBoolean(ReadBookControl.KEY_NIGHT_MODE, true).commit()
        val dialog = BuyFullBookDialog(activity, nightMode = true)
        val clicks = ArrayList<String>()
        dialog.setListener(object : BuyFullBookDialog.OnBuyFullBookListener {
            override fun onRecharge() { clicks += "recharge" }
            override fun onBuy() { clicks += "buy" }
        })
        dialog.show()
        // bindBook runs after show, once the dialog's views exist. The price 120 shows as the text
        // "120".
        dialog.bindBook(FullBook(null, "The River", "A. Writer", 120))
        fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("The River", "A. Writer", "120", "350"),
            listOf(text(R.id.bookNameView), text(R.id.bookAuthorView), text(R.id.needMoneyView), text(R.id.accountMoneyView)))
        assertEquals(activity.getColor(R.color.night_theme_bg_color),
            (dialog.findViewById<android.view.View>(R.id.rootView).background as ColorDrawable).color)
        dialog.findViewById<TextView>(R.id.rechargeBtn).performClick()
        dialog.findViewById<TextView>(R.id.buyBtn).performClick()
        assertEquals(listOf("recharge", "buy"), clicks)
        assertTrue(dialog.isShowing)
    }
}
