package com.tormelin.ereader.repository

import android.app.Activity
import android.view.View
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.tormelin.ereader.appupdate.gooele.CDAppUpdateManager
import com.tormelin.ereader.pay.CoinShopBActivity
import com.tormelin.ereader.trackedSensorsEvents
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
        fun snackBars(page: Activity = controller.get()) = windowViews.views.filter { it is AppUpdateSnackBar && it.context === page }
        // the page hears of the download even in the background, and its next resume adds no second bar
        waitUntil { snackBars().size == 1 }
        controller.start().resume()
        assertEquals(1, snackBars().size)
        // a page opened after the download adds its bar when it resumes
        val later = Robolectric.buildActivity(CoinShopBActivity::class.java).setup()
        assertEquals(1, snackBars(later.get()).size)
        later.pause().stop().destroy()
        snackBars()[0].findViewById<View>(R.id.installBtn).performClick()
        assertTrue(fake.isInstallSplashScreenVisible)
        waitUntil { snackBars().isEmpty() }
    }

    @Test
    fun updateTheUserTurnsDownIsReportedAsCancel() {
        val sent = trackedSensorsEvents()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fake = FakeAppUpdateManager(activity)
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        // Play ends the flow's task with the user's choice (RESULT_CANCELED when turned down); Play's fake ends it
        // with RESULT_OK as soon as its dialog shows, so here the flow's task ends with the choice the fake's user made
        val choice = TaskCompletionSource<Int>()
        AppUpdateHelper.appUpdateManager = CDAppUpdateManager {
            object : AppUpdateManager by fake {
                override fun startUpdateFlow(info: AppUpdateInfo, activity: Activity, options: AppUpdateOptions) =
                    choice.task.also { fake.startUpdateFlow(info, activity, options) }
            }
        }
        AppUpdateHelper.startUpdate(activity, 0)
        waitUntil { fake.isConfirmationDialogVisible }
        fake.userRejectsUpdate()
        choice.setResult(Activity.RESULT_CANCELED)
        fun reports(event: String) = sent.filter { it.optString("event") == event }.map { it.getJSONObject("properties") }
        waitUntil { reports("CDClick").isNotEmpty() }
        assertEquals(listOf(70040001L to 1), reports("CDExposure").map { it.getLong("position") to it.getInt("Availability") })
        assertEquals(listOf(70040002L to 0), reports("CDClick").map { it.getLong("position") to it.getInt("Result") })
    }
}
