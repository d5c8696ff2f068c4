package com.tormelin.ereader.report.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The install referrer broadcast reaches one receiver of the app ([Receiver], in the manifest); it hands the broadcast
 * to every receiver the report modules registered.
 */
object CDInstallReferrerReceiverManager {

    private val receivers = CopyOnWriteArrayList<BroadcastReceiver>()

    fun registerBroadcastReceiver(receiver: BroadcastReceiver) {
        receivers.removeAll { it.javaClass == receiver.javaClass }
        receivers.add(receiver)
    }

    class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            receivers.forEach { it.onReceive(context, intent) }
        }
    }
}
