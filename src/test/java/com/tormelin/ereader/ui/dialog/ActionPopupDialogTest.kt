/*
 * Checks that ActionPopupDialog ignores the back key and an image click when shown over a plain
 * FragmentActivity, and closes only through its close button.
 */
package com.tormelin.ereader.ui.dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionPopupDialogTest {
    @Test
    fun onlyCloseButtonDismissesAndImageWithoutOwnerStays() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = ActionPopupDialog(activity, "https://img.example/p.png", "ndaction://page?actionid=9002&bookid=1", "{\"id\":1}")
        dialog.show()
        // The back press must leave the dialog open; this is asserted together with the image
        // click below.
        dialog.onBackPressed()
        dialog.findViewById<View>(R.id.imgView).performClick()
        assertTrue(dialog.isShowing)
        // The image's action link started no page from this plain activity.
        assertTrue(shadowOf(activity).nextStartedActivity == null)
        dialog.findViewById<View>(R.id.closeBtn).performClick()
        assertFalse(dialog.isShowing)
    }
}
