/*
 * Runs AchievementsActivity under Robolectric on the data that startSignedIn sets up. It checks
 * the user's own page, other users' pages, and the cases of a missing user, no donations and a
 * failing server. launch starts the activity and waitUntil waits for the asynchronous load to fill
 * the views; the energy value leaving "0" marks a finished load. Before assertions read fragments,
 * the main looper is idled so pending fragment transactions are run.
 */
package com.tormelin.component.pointscenter.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pointscenter.R
import com.tormelin.ereader.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AchievementsActivityTest {

    @Before
    fun setUp() {
        // Every test starts signed in; noUserNoDonationsAndServerError calls this again to get the
        // handle whose failing flag it sets.
        startSignedIn()
    }

    private fun AchievementsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * A RecyclerView has no view holders until it is measured and laid out, so without these two
     * calls the lookup returns null; the 1000 by 4000 box is tall enough for the rows clicked
     * here.
     */
    private fun RecyclerView.clickRow(position: Int) {
        measure(0, 0)
        layout(0, 0, 1000, 4000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun ownAchievementsOpenDonationDetailMedalAndRules() {
        val activity = launch(AchievementsActivity::class.java, "userId" to 20001L)
        // Waits until the load has replaced the initial "0".
        waitUntil { activity.text(R.id.energyValueView) != "0" }
        assertEquals("My achievements", activity.text(R.id.titleView))
        // 120 g in the data, more once a test collected a ball
        assertTrue(activity.text(R.id.energyValueView).toLong() >= 120)
        assertEquals("3", activity.text(R.id.donationValueView))
        assertEquals("1", activity.text(R.id.medalValueView))
        assertEquals("Books donated (3)", activity.text(R.id.booksDonatedCountTitleView))
        // On the user's own page the thumb-up group stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.thumbUpGroupView).visibility)

        val books = activity.findViewById<RecyclerView>(R.id.booksDonatedRecyclerView)
        assertEquals(4, books.adapter!!.itemCount)
        books.clickRow(2) // Matilda, not donated
        // A book that was not donated only shows a toast and opens no detail.
        assertEquals("You have not donated this book yet", ShadowToast.getTextOfLatestToast())
        books.clickRow(0) // The Little Prince, 2 copies
        // Idling runs the fragment transaction the click started, so the detail fragment can be
        // found.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // single fails if there is not exactly one detail fragment.
        val detail = activity.supportFragmentManager.fragments.single { it is BookDonationFragment }.requireView()
        waitUntil { detail.findViewById<TextView>(R.id.donationBookNameView).text.isNotEmpty() }
        assertEquals("Donated 2", detail.findViewById<TextView>(R.id.donationCountView).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.certificateView).visibility)
        // Back removes the detail fragment instead of closing the activity.
        activity.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is BookDonationFragment })

        activity.findViewById<RecyclerView>(R.id.medalRecyclerView).clickRow(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The medal row opens its dialog under this tag.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("medalDetailDialogFragment") is MedalDetailDialogFragment)

        activity.findViewById<View>(R.id.donationStrategyBtn).performClick()
        // nextStartedActivity reads the intent the button sent, without running that activity.
        assertEquals(BookDonationRuleActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun othersAchievementsShowThumbUpsWithAvatarsOrNone() {
        // The nickname extra becomes part of the title.
        val bo = launch(AchievementsActivity::class.java, "userId" to 1002L, "nickname" to "Bo")
        waitUntil { bo.text(R.id.energyValueView) != "0" }
        assertEquals("Bo's achievements", bo.text(R.id.titleView))
        assertEquals(View.VISIBLE, bo.findViewById<View>(R.id.thumbUpGroupView).visibility)
        // Bo's thumb-ups come from users with avatars, so the first avatar shows.
        assertEquals(View.VISIBLE, bo.findViewById<View>(R.id.head1View).visibility)
        assertEquals("5 thumbs up", bo.text(R.id.thumbUpView))
        // The donated book opens the detail on another user's page too, without the certificate.
        bo.findViewById<RecyclerView>(R.id.booksDonatedRecyclerView).clickRow(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val detail = bo.supportFragmentManager.fragments.single { it is BookDonationFragment }.requireView()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.certificateView).visibility)

        // Cy's latest three thumb-ups come from users without avatars: no empty avatars are shown.
        val cy = launch(AchievementsActivity::class.java, "userId" to 1003L, "nickname" to "Cy")
        waitUntil { cy.text(R.id.energyValueView) != "0" }
        assertEquals(View.VISIBLE, cy.findViewById<View>(R.id.thumbUpGroupView).visibility)
        // The thumb-up group shows, but the avatar slot is hidden.
        assertEquals(View.GONE, cy.findViewById<View>(R.id.head1View).visibility)
    }

    @Test
    fun noUserNoDonationsAndServerError() {
        // Without a userId extra, the activity finishes at once.
        assertTrue(launch(AchievementsActivity::class.java).isFinishing)

        val hal = launch(AchievementsActivity::class.java, "userId" to 1008L)
        // User 1008 has no donations, so the empty group shows.
        waitUntil { hal.findViewById<View>(R.id.emptyGroupView).visibility == View.VISIBLE }

        // From here on the requests fail.
        startSignedIn().failing = true
        val failed = launch(AchievementsActivity::class.java, "userId" to 1002L)
        // Waits for the network-error toast that the failed load shows.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Network error, please try again" }
        // After the failure the views keep their defaults: energy "0" and the thumb-up group
        // hidden.
        assertEquals("0", failed.text(R.id.energyValueView))
        assertEquals(View.GONE, failed.findViewById<View>(R.id.thumbUpGroupView).visibility)
    }
}
