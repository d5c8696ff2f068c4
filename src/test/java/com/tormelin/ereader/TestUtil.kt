package com.tormelin.ereader

import android.os.Looper
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Runs the main looper until [done] holds, for answers that come back from the stub server on another thread. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting")
        Thread.sleep(10)
    }
}

/** Starts the Sensors Analytics SDK (sending to the stub server) and returns the events the app tracks from now on. */
fun trackedSensorsEvents(): List<JSONObject> {
    val sent = CopyOnWriteArrayList<JSONObject>()
    StubServer.ensureStarted()
    SensorsDataAPI.startWithConfigOptions(
        RuntimeEnvironment.getApplication(),
        SAConfigOptions("http://127.0.0.1:${StubServer.PORT}/sa").setNetworkTypePolicy(0)
    )
    SensorsDataAPI.sharedInstance().addEventListener(object : SAEventListener {
        override fun trackEvent(event: JSONObject) {
            sent.add(event)
        }

        override fun login() {}
        override fun logout() {}
        override fun identify() {}
        override fun resetAnonymousId() {}
    })
    return sent
}

/**
 * Signs in the demo reader (20001 in the server's data): once the app's own request at its start is answered, the
 * install's guid becomes theirs and the user is asked for again.
 */
fun signInDemoReader() {
    runBlocking { UserManager.requestUser().join() }
    SharedPrefsHelper(RuntimeEnvironment.getApplication(), "cd_id").putString("guid", "reader-demo-guid")
    runBlocking { UserManager.requestUser().join() }
}
