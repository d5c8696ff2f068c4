/*
 * Checks that by the time a test body runs, the Kochava tracker is already configured with the
 * application as its context and with the app GUID from the kochava_app_guid string resource.
 */
package com.tormelin.ereader.report.base

import com.kochava.base.Tracker
import com.tormelin.ereader3.pt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportManagerTest {
    @Test
    fun theKochavaModuleIsStartedAtLaunchWithTheAppsGuid() {
        val app = RuntimeEnvironment.getApplication()
        // configured by this test's application at its start, through the module's init route
        assertSame(app, Tracker.configuration.context)
        // Both checks read the tracker's static configuration, so they pass only if the start-up
        // path ran before this line.
        assertEquals(app.getString(R.string.kochava_app_guid), Tracker.configuration.appGuid)
    }
}
