/*
 * Runs the main screen against the stub server and follows the pending action popup. The popup
 * appears, and clicking its image closes it and opens the book detail page. A later pause and
 * resume must not show it a second time.
 */
package com.tormelin.ereader.repository.biz

import android.os.Looper
import android.view.View
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.dialog.ActionPopupDialog
import com.tormelin.ereader.waitUntil
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppBizDataManagerTest {
    /**
     * The shadow list keeps every dialog shown so far, dismissed ones included, so the final count
     * counts shows, not open dialogs.
     */
    private fun popups() = ShadowDialog.getShownDialogs().filterIsInstance<ActionPopupDialog>()

    @Test
    fun pendingPopupShowsOnceAndItsImageRunsItsAction() {
        StubServer.ensureStarted()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { popups().isNotEmpty() }
        val popup = popups().single()
        popup.findViewById<View>(R.id.imgView).performClick()
        assertFalse(popup.isShowing)
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(BookDetailActivity::class.java.name, next.component!!.className)
        controller.pause().resume()
        // About a second of idle passes gives a late second popup time to show before the count is
        // taken.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(1, popups().size)
    }
}
