package com.tormelin.ereader.repository

import android.view.View
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.tormelin.ereader.appupdate.gooele.CDAppUpdateManager
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.widget.AppUpdateSnackBar
import com.tormelin.ereader.waitUntil
import com.tormelin.ereader3.pt.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppUpdateHelperTest {
    @After
    fun forgetFake() {
        AppUpdateHelper.appUpdateManager = null
    }

    @Test
    fun downloadedFlexibleUpdateShowsSnackBarAndItsButtonInstalls() {
        StubServer.ensureStarted()
        val fake = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        AppUpdateHelper.appUpdateManager = CDAppUpdateManager { fake }
        // the server's configuration asks for a flexible update
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { fake.isConfirmationDialogVisible }
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        controller.pause().stop()
        fake.downloadCompletes()
        val windowViews = Shadow.extract<ShadowWindowManagerImpl>(controller.get().windowManager)
        // pages of earlier tests stay alive and add bars of their own: count this page's
        fun snackBars() = windowViews.views.filter { it is AppUpdateSnackBar && it.context === controller.get() }
        // the page hears of the download even in the background, and its next resume adds no second bar
        waitUntil { snackBars().size == 1 }
        controller.start().resume()
        assertEquals(1, snackBars().size)
        snackBars()[0].findViewById<View>(R.id.installBtn).performClick()
        assertTrue(fake.isInstallSplashScreenVisible)
        waitUntil { snackBars().isEmpty() }
    }
}
