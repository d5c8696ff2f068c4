/*
 * Checks the page that shows another reader's energy: profile, energy balls, events, thumb-ups,
 * collecting and walks, all answered by the stub server with the demo reader signed in. open
 * launches with a Long userId and waits until the page's friend carries that id, which shows that
 * the profile answer has been applied. Delayed rebinds and reloads run through passTime.
 * Activities that the page starts are taken from its shadow and built by hand wherever a test
 * follows them.
 */
package com.tormelin.component.pointscenter.view

import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.tormelin.component.pointscenter.CDPointsCenter
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.util.PointsUtils
import com.tormelin.component.pointscenter.view.widget.EnergyBallView
import com.tormelin.ereader.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OthersIndexPageActivityTest {

    @Before
    fun setUp() {
        startSignedIn()
    }

    /**
     * The friend's fields are filled from a server answer on another thread; until then userId is
     * not the one asked for.
     */
    private fun open(userId: Long) = launch(OthersIndexPageActivity::class.java, "userId" to userId).also { page ->
        waitUntil { page.friend.userId == userId }
    }

    private fun OthersIndexPageActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Index 0 to 5 picks the slot in layout order; a higher index throws from the list.
     */
    private fun OthersIndexPageActivity.ball(index: Int) = listOf(
        R.id.energyBall0View, R.id.energyBall1View, R.id.energyBall2View,
        R.id.energyBall3View, R.id.energyBall4View, R.id.energyBall5View,
    ).map { findViewById<EnergyBallView>(it) }[index]

    @Test
    fun friendPageShowsFriendBallsAndEveryEventOnce() {
        // Launched without open so that the load-more call below goes out before the first page
        // has arrived.
        val page = launch(OthersIndexPageActivity::class.java, "userId" to 1002L)
        // The footer asks for the page after pageIndex while that page is still on its way.
        page.adapter.onLoadMoreListener!!(false)
        waitUntil { page.friend.userId == 1002L }
        assertEquals("Has donated 5 books", page.text(R.id.profileDonateValueView))
        assertEquals("5", page.text(R.id.thumbUpCountView))
        // Six of Bo's seven balls fill the six slots.
        assertEquals((10021L..10026L).toList(), (0..5).map { page.ball(it).energyBall!!.id })
        assertEquals("12g", page.ball(0).ballTextView.text.toString())
        val person = page.findViewById<LottieAnimationView>(R.id.personView)
        // Lottie loads the composition asynchronously, so the drawable is ready only once
        // composition is set.
        waitUntil { person.composition != null }
        // Robolectric never shows the window, which is what would start the requested animation.
        person.drawable.setVisible(true, false)
        assertTrue(person.isAnimating)
        val adapter = page.adapter
        waitUntil { adapter.itemCount == 8 && adapter.getItemViewType(7) == R.layout.cdc_pc_events_list_item_no_more }
        // Seven distinct events among seven rows: the early request for the next page added no
        // event a second time.
        assertEquals(7, adapter.dataList.distinct().size)
        assertEquals(View.GONE, page.findViewById<View>(R.id.emptyGroupView).visibility)

        page.findViewById<View>(R.id.achievementIconView).performClick()
        val achievements = shadowOf(page).nextStartedActivity
        assertEquals(1002L, achievements.getLongExtra("userId", 0))
        assertEquals("Bo", achievements.getStringExtra("nickname"))

        page.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(page.isFinishing)
        // Finishing the page also stops the person animation.
        assertFalse(person.isAnimating)
    }

    @Test
    fun thumbUpCountsOnceAndReloadsThePage() {
        val page = open(1006)
        waitUntil { page.findViewById<View>(R.id.emptyGroupView).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.thumbUpBtn).performClick()
        waitUntil { page.friend.hasThumbUp }
        assertEquals("1", page.text(R.id.thumbUpCountView))
        assertTrue(page.findViewById<View>(R.id.thumbUpBtn).isSelected)
        // Selected and disabled together, so the button cannot send a second thumb-up.
        assertFalse(page.findViewById<View>(R.id.thumbUpBtn).isEnabled)
        // The reload brings the new event, which takes the place of the empty state.
        passTime(600)
        waitUntil { page.findViewById<View>(R.id.emptyGroupView).visibility == View.GONE }
        assertEquals("Ann thumbed up", (page.adapter.dataList[0])!!.content)

        page.findViewById<View>(R.id.thumbUpCountView).performClick()
        // Tapping the count adds nothing: reopened from the server, the page still shows 1.
        assertEquals("1", open(1006).text(R.id.thumbUpCountView))
    }

    @Test
    fun collectingMovesEnergyOrIsResisted() {
        val page = open(1007)
        val before = CDPointsCenter.user.totalEnergy
        page.ball(0).performClick()
        waitUntil { page.ball(0).gainTextView.visibility == View.VISIBLE }
        assertEquals("+10g", page.ball(0).gainTextView.text.toString())
        // The collected 10 g go to the signed-in reader's total.
        assertEquals(before + 10, CDPointsCenter.user.totalEnergy)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tipDialogView).visibility)
        // After the delayed rebind, the collected ball leaves its slot: no ball is bound and the
        // view is made invisible.
        passTime(600)
        assertNull(page.ball(0).energyBall)
        assertEquals(View.INVISIBLE, page.ball(0).visibility)

        // This friend's energy is guarded: the collect request ends in a BeResistedDialog, and the
        // ball keeps its 20 g.
        val guarded = open(1004)
        guarded.ball(0).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is BeResistedDialog }
        val dialog = ShadowDialog.getLatestDialog() as BeResistedDialog
        assertEquals("Di guarded the energy. Try someone else.",
            dialog.findViewById<TextView>(R.id.dialogContentView).text.toString())
        assertEquals(20, guarded.ball(0).energyBall!!.energy)
        dialog.findViewById<View>(R.id.negativeBtn).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun takingAWalkOpensAVisitorUntilNoWalksAreLeft() {
        val page = open(1003)
        waitUntil { page.text(R.id.takeAWalkView) == "Take a walk\n1 times" }
        page.findViewById<View>(R.id.takeAWalkView).performClick()
        // A walk finishes this page and starts the page of another reader, here id 1002.
        waitUntil { page.isFinishing }
        val next = shadowOf(page).nextStartedActivity
        assertEquals(1002L, next.getLongExtra("userId", 0))
        assertEquals("Take a walk\n0 times", page.text(R.id.takeAWalkView))
        // The first walk also stores, in the points preferences, that the tip was confirmed.
        assertTrue(PointsUtils.getPreferences().getBoolean("hasConfirmedOthersTipView", false))

        val visitor = Robolectric.buildActivity(OthersIndexPageActivity::class.java, next).setup().get()
        waitUntil { visitor.friend.userId == 1002L }
        visitor.findViewById<View>(R.id.takeAWalkView).performClick()
        // With the day's walks used up, the tap shows a toast and still closes the page.
        assertEquals("No walks left today", ShadowToast.getTextOfLatestToast())
        assertTrue(visitor.isFinishing)
    }

    @Test
    fun zeroUserIdClosesThePage() {
        // Without a userId extra, the page reads zero and finishes during setup.
        assertTrue(launch(OthersIndexPageActivity::class.java).isFinishing)
    }
}
