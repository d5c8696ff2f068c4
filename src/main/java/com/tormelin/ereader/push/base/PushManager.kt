package com.tormelin.ereader.push.base

/** Hands the app's push events to the push services that the push modules registered. */
object PushManager {

    private val pushInstances = ArrayList<BasePushInstance>()

    fun registerPushInstance(instance: BasePushInstance) {
        pushInstances.add(instance)
    }

    fun umengPushOnAppStart() {
        pushInstances.forEach { it.umengPushOnAppStart() }
    }
}
