package com.tormelin.component.pointscenter.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.signInDemoReader
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** The stub server running, and the demo reader (20001, in the points data too) signed in. */
fun startSignedIn(): StubServer {
    val server = StubServer.ensureStarted()
    signInDemoReader()
    check(CDComponent.getInstance().userId == "20001")
    return server
}

fun <T : Activity> launch(type: Class<T>, vararg extras: Pair<String, Any>): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), type)
    extras.forEach { (k, v) ->
        when (v) {
            is Long -> intent.putExtra(k, v)
            is Boolean -> intent.putExtra(k, v)
            else -> intent.putExtra(k, v.toString())
        }
    }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Lets the screen's delayed work (500 ms rebinds and reloads) run. */
fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
