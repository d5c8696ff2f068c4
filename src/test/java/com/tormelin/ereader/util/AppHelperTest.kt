/*
 * Tests AppHelper's formatting, URL and side-effect helpers under Robolectric, with the default
 * time zone pinned to GMT+2 so that server times read as UTC give fixed local strings. Each test
 * calls the static helpers directly and checks returned strings, the clipboard, started intents,
 * toasts or stored deep links. The web-page test also starts the stub server and waits for the
 * server config to load before asking for the server-given URLs.
 */
package com.tormelin.ereader.util

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader3.pt.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppHelperTest {
    private val zone = TimeZone.getDefault()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun inUtcPlusTwo() = TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Writes a date the way the helpers read server times: this pattern, in UTC.
     */
    private fun utc(date: Date) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    @Test
    fun serverTimesAreShownInLocalTime() {
        // The server string is read as UTC and shown in GMT+2: 14:07 becomes 16:07. A date with no
        // time is taken as midnight UTC, hence 02:00, and text that does not parse comes back
        // unchanged.
        assertEquals("Mar 05, 2024 16:07", AppHelper.formatDateTime("2024-03-05 14:07:00"))
        assertEquals("Mar 05, 2024", AppHelper.formatDateTime("2024-03-05 14:07:00", false))
        assertEquals("Mar 05, 2024 02:00", AppHelper.formatDateTime("2024-03-05"))
        assertEquals("soon", AppHelper.formatDateTime("soon"))
    }

    @Test
    fun prettyDatesNameTodayAndYesterday() {
        val now = Date()
        // The pretty form shows local time, so the expected minute is taken from the default zone,
        // not from utc().
        val time = SimpleDateFormat("HH:mm").format(now)
        assertEquals("Today $time", AppHelper.formatPrettyDate(utc(now)))
        // 86,400,000 ms is 24 hours, so the date falls on the previous local day.
        assertEquals("Yesterday $time", AppHelper.formatPrettyDate(utc(Date(now.time - 86_400_000))))
        assertEquals("Mar 05, 2024 16:07", AppHelper.formatPrettyDate("2024-03-05 14:07:00"))
        assertEquals("later", AppHelper.formatPrettyDate("later"))
    }

    @Test
    fun webPagesCarryTheAppsQueryAndServerUrlsComeFirst() {
        assertEquals("https://ereader.example/terms?client_proid=3pt&mt=4&corever=3&langid=3", AppHelper.getTermsOfServiceUrl())
        // A URL that already has a query gets the app's parameters after an ampersand.
        assertEquals("https://a.example/p?x=1&client_proid=3pt&mt=4&corever=3&langid=3", AppHelper.appendQueryParams("https://a.example/p?x=1"))
        StubServer.ensureStarted()
        // Two config requests are made, and each is joined, before the server-given URLs are read.
        runBlocking { repeat(2) { ServerConfigManager.requestServerConfig().join() } }
        assertEquals("https://ereader.example/my-backpack?client_proid=3pt&mt=4&corever=3&langid=3", AppHelper.getMyBackpackUrl())
        // Switching the locale changes only langid, from 3 to 4.
        RuntimeEnvironment.setQualifiers("pt")
        assertEquals("https://ereader.example/help?client_proid=3pt&mt=4&corever=3&langid=4", AppHelper.getUserHelpCenterUrl())
    }

    @Test
    fun aDeepLinkIsTakenOnce() {
        AppHelper.saveDeepLinkUrl(app, "ereader://book/1")
        // A blank link does not replace the saved one.
        AppHelper.saveDeepLinkUrl(app, " ")
        assertEquals("ereader://book/1", AppHelper.takeDeepLinkUrl(app))
        // Taking the link removes it, so a second take returns empty.
        assertEquals("", AppHelper.takeDeepLinkUrl(app))
    }

    @Test
    fun serviceActionsCopyTheContactDialOrCheckPendingOrders() {
        AppHelper.handleServiceAction(3)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("support@ereader.example", clip.getItemAt(0).text)
        assertEquals("Copied: support@ereader.example", ShadowToast.getTextOfLatestToast())
        AppHelper.handleServiceAction(2)
        // Robolectric records activities started from the application; this takes the one the dial
        // action started.
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + app.getString(R.string.user_service_phone), dial.dataString)
        AppHelper.handleServiceAction(4)
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileToBase64() {
        val file = File(app.filesDir, "f.txt").apply { writeText("hi") }
        assertEquals("aGk=", AppHelper.fileToBase64(file.path))
        // A missing file gives an empty result rather than an exception.
        assertEquals("", AppHelper.fileToBase64(File(app.filesDir, "none").path))
    }
}
