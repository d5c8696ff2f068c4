/*
 * Checks that HTTP failures are reported to Sensors Analytics as AppClientBiz events named
 * NetworkError. Before each test, trackedSensorsEvents starts the SDK and returns the list its
 * listener fills. networkErrors picks the NetworkError properties out of that list, leaving out
 * the app's start-up user request. The reports arrive on the SDK's side, so both tests wait for
 * them.
 */
package com.tormelin.ereader.core.business.http

import com.tormelin.ereader.trackedSensorsEvents
import com.tormelin.ereader.waitUntil
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class CDHttpErrorReportInterceptorTest {

    /**
     * Grows after it is returned, as the SDK calls the listener, so it is read inside waitUntil.
     */
    private lateinit var sent: List<JSONObject>

    @Before
    fun startAnalytics() {
        sent = trackedSensorsEvents()
    }

    /** The network errors reported, less those of the app's own request for its user at its start. */
    private fun networkErrors(): List<JSONObject> = sent.filter { it.optString("event") == "AppClientBiz" }
        .map { it.getJSONObject("properties") }
        .filter { it.optString("bizName") == "NetworkError" && !it.optString("bizUrl").contains("/core/user") }

    @Test
    fun failingCallIsReportedWithItsUrlAndCode() {
        // With failing set, the config GET through CDHttpClient comes back as a
        // RequestResult.Error carrying status 500.
        StubServer.ensureStarted().failing = true
        val result = runBlocking { CDHttpClient.get<Any>("core/config") }
        assertEquals(500, (result as RequestResult.Error).code)
        waitUntil { networkErrors().isNotEmpty() }
        // single also checks that the failed call was reported just once.
        val report = networkErrors().single()
        assertEquals("http://127.0.0.1:18080/core/config", report.getString("bizUrl"))
        assertEquals(500, report.getInt("bizErrorCode"))
        assertTrue(report.getString("bizInfo").contains("method = GET"))
    }

    @Test
    fun unreachableServerIsReportedAndRethrownButCancelIsNot() {
        // Cancelled before it runs: execute throws, and the single report later shows that this
        // call was not reported.
        val cancelled = CDHttpClient.okHttpClient.newCall(Request.Builder().url("http://127.0.0.1:18080/core/config").build())
        cancelled.cancel()
        assertThrows(IOException::class.java) { cancelled.execute() }
        // Port 1 on the loopback address has no listener, so the connection is refused and OkHttp
        // throws a ConnectException, which the report's message names.
        val call = CDHttpClient.okHttpClient.newCall(Request.Builder().url("http://127.0.0.1:1/nothing").build())
        assertThrows(IOException::class.java) { call.execute() }
        waitUntil { networkErrors().isNotEmpty() }
        val report = networkErrors().single()
        assertEquals("http://127.0.0.1:1/nothing", report.getString("bizUrl"))
        assertTrue(report.getString("bizMessage").contains("ConnectException"))
    }
}
