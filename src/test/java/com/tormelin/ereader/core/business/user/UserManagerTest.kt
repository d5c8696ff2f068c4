package com.tormelin.ereader.core.business.user

import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {

    @Test
    fun theServerKnowsTheUserByTheInstallsGuid() {
        StubServer.ensureStarted()
        SharedPrefsHelper(RuntimeEnvironment.getApplication(), "cd_id").putString("guid", "reader-demo-guid")
        runBlocking { repeat(2) { UserManager.requestUser().join() } }
        val user = UserManager.user!!
        assertEquals(20001L, user.userId)
        assertEquals(350, user.money)
        assertTrue(user.isCoinShopUser())
        assertEquals(user.session, CDId.getUserSession())
        assertTrue(CDId.getUserSession().isNotEmpty())
    }

    @Test
    fun aNewInstallGetsAKeptGuidAndAGuestUser() {
        StubServer.ensureStarted()
        val guid = UserManager.guid
        assertEquals(guid, UserManager.guid)
        assertNotEquals("reader-demo-guid", guid)
        runBlocking { repeat(2) { UserManager.requestUser().join() } }
        assertTrue(UserManager.user!!.userId >= 100001L)
        assertEquals(0, UserManager.user!!.money)
    }
}
