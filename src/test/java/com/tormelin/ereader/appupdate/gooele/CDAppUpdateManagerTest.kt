package com.tormelin.ereader.appupdate.gooele

import android.app.Activity
import android.os.Looper
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CDAppUpdateManagerTest {
    @Test
    fun cancelledDownloadReportsCanceled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fake = FakeAppUpdateManager(activity)
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        val events = ArrayList<Any>()
        CDAppUpdateManager { fake }.startUpdate(activity, CDAppUpdateType.FLEXIBLE, object : UpdateCallback {
            override fun onUpdateAvailable(available: Boolean) { events += "available=$available" }
            override fun onDownloaded() { events += "downloaded" }
            override fun onFailed() { events += "failed" }
            override fun onCanceled() { events += "canceled" }
            override fun onError(exception: Exception) { events += exception }
            override fun onUserSelect(selectType: CDAppUpdateUserSelectType) { events += selectType }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fake.isConfirmationDialogVisible)
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        fake.userCancelsDownload()
        shadowOf(Looper.getMainLooper()).idle()
        // Play's fake ends the flow's task with RESULT_OK once the dialog shows, so the user's choice is CONFIRM
        assertEquals(listOf("available=true", CDAppUpdateUserSelectType.CONFIRM, "canceled"), events)
    }
}
