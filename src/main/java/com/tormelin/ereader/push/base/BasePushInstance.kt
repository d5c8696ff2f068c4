package com.tormelin.ereader.push.base

/** One push service of the app, as a push module registers it with [PushManager]. */
abstract class BasePushInstance {
    /** A page of the app has started (Umeng counts these starts for its push statistics). */
    abstract fun umengPushOnAppStart()
}
