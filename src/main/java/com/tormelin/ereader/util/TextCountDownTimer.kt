package com.tormelin.ereader.util

import android.os.CountDownTimer
import android.view.View
import java.lang.ref.WeakReference

/** A countdown that updates a view; it stops reaching the view once the view is gone. */
abstract class TextCountDownTimer<T : View>(view: T, millisInFuture: Long, countDownInterval: Long) {
    private val viewRef = WeakReference(view)

    private val timer = object : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            viewRef.get()?.let { onTick(it, millisUntilFinished) }
        }

        override fun onFinish() {
            viewRef.get()?.let { onFinish(it) }
        }
    }

    abstract fun onTick(view: T, millisUntilFinished: Long)

    abstract fun onFinish(view: T)

    fun start() {
        timer.start()
    }

    fun cancel() = timer.cancel()
}
