/*
 * Shows a number of seconds as text through DateTimeUtil and counts it down once a second with a
 * TextCountDownTimer, which holds this view only weakly. startCountdown first cancels any running
 * timer, so one timer at most drives the text. reset cancels it, and so does leaving the window
 * unless setAutoRelease(false) was called. When the timer finishes, the text shows zero, the timer
 * field is cleared, and then the listener's onExpired runs.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.util.TextCountDownTimer

/** Shows a time left as "hh:mm:ss" and, once started, counts it down to 0, then tells its listener. */
class SimpleCountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface CountdownListener {
        fun onExpired()
    }

    private var autoRelease = true
    private var listener: CountdownListener? = null
    private var timer: TextCountDownTimer<SimpleCountdownView>? = null

    /** Whether the countdown stops when the view leaves the window. */
    fun setAutoRelease(autoRelease: Boolean) {
        this.autoRelease = autoRelease
    }

    fun setOnCountdownListener(listener: CountdownListener?) {
        this.listener = listener
    }

    fun setCountdownText(seconds: Long) {
        // Seconds become milliseconds for the formatter, with ":" between the parts.
        text = DateTimeUtil.getCountdownTimeByMillis(seconds * 1000, ":")
    }

    fun startCountdown(seconds: Long) {
        reset()
        setCountdownText(seconds)
        timer = object : TextCountDownTimer<SimpleCountdownView>(this, seconds * 1000, 1000L) {
            override fun onTick(view: SimpleCountdownView, millisUntilFinished: Long) {
                // Rounds up, so the text never shows less time than is left: 4,500 ms left shows
                // 5, and exactly 4,000 ms shows 4.
                view.setCountdownText((millisUntilFinished + 999) / 1000)
            }

            override fun onFinish(view: SimpleCountdownView) {
                view.setCountdownText(0)
                // Cleared before onExpired, so a countdown the listener starts there is not wiped
                // out afterwards.
                view.timer = null
                view.listener?.onExpired()
            }
        }.apply { start() }
    }

    /** Stops the countdown; the text stays. */
    fun reset() {
        timer?.cancel()
        timer = null
    }

    override fun onDetachedFromWindow() {
        // With autoRelease off, the timer keeps running while the view is off-window.
        if (autoRelease) reset()
        super.onDetachedFromWindow()
    }
}
