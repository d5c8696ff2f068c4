/*
 * Checks how UserManager finds the user. Signing in the demo reader swaps the install's guid and
 * asks the server again, which answers with that reader's user and session. A fresh install keeps
 * one generated guid and asks the server about it at start-up. The stub server is started once for
 * the class.
 */
package com.tormelin.ereader.core.business.user

import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.signInDemoReader
import com.tormelin.ereader.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.CoreApi
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {

    @Test
    fun theServerKnowsTheUserByTheInstallsGuid() {
        StubServer.ensureStarted()
        signInDemoReader()
        val user = UserManager.user!!
        assertEquals(20001L, user.userId)
        assertEquals(350, user.money)
        assertTrue(user.isCoinShopUser())
        // The user's session is stored where CDId reads it.
        assertEquals(user.session, CDId.getUserSession())
        assertTrue(CDId.getUserSession().isNotEmpty())
    }

    @Test
    fun theAppAsksForTheUserOfANewInstallsKeptGuidWhenItStarts() {
        val guid = UserManager.guid
        // A second read gives the same guid, so it is generated once and then kept.
        assertEquals(guid, UserManager.guid)
        assertNotEquals("reader-demo-guid", guid)
        // CoreApi.users holds the guids the server has been asked about; the app's start-up
        // request adds this one.
        waitUntil { CoreApi.users.containsKey(guid) }
    }

    companion object {
        /** Up before each test's application starts. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StubServer.ensureStarted()
        }
    }
}
