/*
 * Follows an app launch. The launcher entry resolves to SplashActivity, which starts MainActivity
 * and finishes itself. MainActivity, opened with that same intent, ends up with a resumed
 * BookstoreFragment.
 */
package com.tormelin.ereader.ui.activity

import com.tormelin.ereader.ui.fragment.BookstoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun launcherOpensMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        // The splash is started with the launcher intent itself, so it sees the same action and
        // categories as a real launch.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // single throws unless exactly one BookstoreFragment is among the top-level fragments.
        assertTrue(main.supportFragmentManager.fragments.single { it is BookstoreFragment }.isResumed)
    }
}
