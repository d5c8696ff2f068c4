package com.tormelin.ereader.core.business

import com.alibaba.android.arouter.launcher.ARouter
import com.kochava.base.Tracker
import com.tormelin.ereader.report.base.IReportInstance
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.report.kochava.ReportKochavaModuleService
import com.tormelin.ereader.service.provider.RouterConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CDApplicationTest {

    @Test
    fun theStartReachesTheReportModuleThroughItsRoute() {
        assertSame(RuntimeEnvironment.getApplication(), Tracker.configuration.context)
        val module = ARouter.getInstance().build(RouterConstants.MODULE_INIT_REPORT_KOCHAVA).navigation()
        assertTrue(module is ReportKochavaModuleService)
        assertSame(module, ARouter.getInstance().build(RouterConstants.MODULE_INIT_REPORT_KOCHAVA).navigation())
        ReportManager.reportEvent(IReportInstance.EVENT_KEY_LAUNCH, emptyMap(), IReportInstance.FLAG_KOCHAVA_REPORT_ENABLE)
        assertEquals(IReportInstance.EVENT_KEY_LAUNCH, Tracker.sentEvents.last().name)
        assertNull(ARouter.getInstance().build(RouterConstants.MODULE_INIT_PUSH_UMENG).navigation())
    }
}
