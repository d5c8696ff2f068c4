/*
 * Checks that ServerConfigManager takes its configuration from the stub server and keeps what it
 * holds when a later request fails. Two requests are awaited and their result is read; then the
 * server is set to fail, and a third request must leave getServerConfig unchanged.
 */
package com.tormelin.ereader.core.business.serverconfig

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ServerConfigManagerTest {

    @Test
    fun configurationComesFromTheServerAndAFailureKeepsWhatIsHeld() {
        val server = StubServer.ensureStarted()
        // the second request starts after any one under way, so it reads the server as it is now
        runBlocking { repeat(2) { ServerConfigManager.requestServerConfig().join() } }
        val config = ServerConfigManager.getServerConfig()
        assertEquals("https://ereader.example/welfare-center", config.welfareCenterUrl)
        assertEquals("https://play.google.com/store/account/subscriptions", config.googlePlaySubscriptionManagerUrl)
        server.failing = true
        runBlocking { ServerConfigManager.requestServerConfig().join() }
        // Still equal to the config read before the failure.
        assertEquals(config, ServerConfigManager.getServerConfig())
    }
}
