package com.tormelin.ereader.report.base

import com.alibaba.android.arouter.launcher.ARouter
import com.kochava.base.Tracker
import com.tormelin.ereader.report.base.IReportInstance.Companion.FLAG_FIREBASE_REPORT_ENABLE
import com.tormelin.ereader.report.base.IReportInstance.Companion.FLAG_KOCHAVA_REPORT_ENABLE
import com.tormelin.ereader.report.kochava.ReportKochavaModuleService
import com.tormelin.ereader.service.provider.RouterConstants
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportManagerTest {
    @Test
    fun kochavaModuleStartedAtLaunchTakesOnlyEventsFlaggedForIt() {
        // the application navigated the module's init route at its start
        assertTrue(ARouter.getInstance().build(RouterConstants.MODULE_INIT_REPORT_KOCHAVA).navigation() is ReportKochavaModuleService)
        assertNull(ARouter.getInstance().build("/cd_report_none/init").navigation())
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kochava_app_guid), Tracker.configuration.appGuid)
        Tracker.sentEvents.clear()
        ReportManager.reportEvent(IReportInstance.EVENT_KEY_OPEN_RECHARGE_PAGE, hashMapOf("from" to "bookstore"), FLAG_KOCHAVA_REPORT_ENABLE)
        ReportManager.reportEvent(IReportInstance.EVENT_KEY_LAUNCH, hashMapOf(), FLAG_FIREBASE_REPORT_ENABLE)
        ReportManager.reportEvent(IReportInstance.EVENT_KEY_SIGN_IN)
        assertEquals(listOf("OpenRechargePage", "SignIn"), Tracker.sentEvents.map { it.name })
        assertEquals(mapOf("from" to "bookstore"), Tracker.sentEvents[0].custom)
        assertEquals("", Tracker.sentEvents[1].data)
    }
}
