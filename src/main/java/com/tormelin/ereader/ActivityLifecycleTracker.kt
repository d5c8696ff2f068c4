/*
 * Tracks app-wide activity lifecycle events that other code forwards to it, and tells a single
 * listener when the app moves between foreground and background. It counts started activities:
 * activityStarted and activityStopped must arrive in matching pairs, or the 0 and 1 checks stop
 * meaning foreground and background. It keeps weak references to the most recently created,
 * resumed and paused activities, so it never keeps them alive. Each created activity's "sendId"
 * extra is handed to CDConfigs, keyed by the activity's hashCode string, and activityDestroyed
 * clears it with the same key.
 */
package com.tormelin.ereader

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.ui.activity.SplashActivity
import java.lang.ref.WeakReference

/**
 * Description : Activity生命周期监听
 */
object ActivityLifecycleTracker {
    /**
     * Only one listener is held; setting a new one replaces the old, and null turns notifications
     * off.
     */
    private var listener: ForegroundListener? = null
    // Activity 创建标记
    private var _createdActivityRef: WeakReference<Activity>? = null

    // Activity 启动数量
    private var startCount = 0

    // 是否在后台
    var isBackground = false
        private set

    // 当前在前台的 Activity
    private var _resumedActivityRef: WeakReference<Activity>? = null

    // 上个页面的 Activity
    private var _pausedActivityRef: WeakReference<Activity>? = null


    fun setListener(listener: ForegroundListener?) {
        this.listener = listener
    }

    /**
     * Null if no activity has resumed yet, if the references were dropped in activityDestroyed, or
     * if the activity has already been garbage collected.
     */
    val resumedActivity: Activity?
        get() = if (_resumedActivityRef != null) _resumedActivityRef!!.get() else null

    val pausedActivity: Activity?
        get() = if (_pausedActivityRef != null) _pausedActivityRef!!.get() else null

    fun activityStopped(activity: Activity?) {
        // Background is reported only when this count, raised in activityStarted, falls back to 0.
        startCount--
        if (startCount == 0) {
            isBackground = true
            if (listener != null) {
                listener!!.onBackground()
            }
        }
    }

    /**
     * Counted on start; activityStopped does the matching decrement. Only the step from 0 to 1
     * reports a switch to foreground.
     */
    fun activityStarted(activity: Activity?) {
        startCount++
        if (startCount == 1) {
            isBackground = false
            if (listener != null) {
                listener!!.onForeground()
                // If the first started activity is a SplashActivity, onForeground still fires but
                // onEnterForegroundPage is skipped.
                if (activity !is SplashActivity) {
                    listener!!.onEnterForegroundPage()
                }
            }
        }
    }

    fun activityResumed(activity: Activity?) {
        // The old reference is cleared before it is replaced, so only the latest resumed activity
        // is tracked.
        if (_resumedActivityRef != null) {
            _resumedActivityRef!!.clear()
        }

        _resumedActivityRef = WeakReference<Activity>(activity)
    }

    fun activityPaused(activity: Activity?) {
        if (_pausedActivityRef != null) {
            _pausedActivityRef!!.clear()
        }

        _pausedActivityRef = WeakReference<Activity>(activity)
    }

    fun activityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A missing intent or extra falls back to an empty string instead of null.
        val sendId = activity.intent?.getStringExtra("sendId") ?: ""
        CDConfigs.trySetSendId(sendId, activity.hashCode().toString())

        if (_createdActivityRef != null) {
            _createdActivityRef!!.clear()
        }

        _createdActivityRef = WeakReference<Activity>(activity)
    }

    fun activitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    fun activityDestroyed(activity: Activity) {
        // References are dropped only when no activity is started. While some activity is still
        // visible, the current references are kept.
        if (startCount == 0) {
            if (_resumedActivityRef != null) {
                _resumedActivityRef!!.clear()
                _resumedActivityRef = null
            }

            if (_pausedActivityRef != null) {
                _pausedActivityRef!!.clear()
                _pausedActivityRef = null
            }

            if (_createdActivityRef != null) {
                _createdActivityRef!!.clear()
                _createdActivityRef = null
            }
        }
        // This runs whatever startCount is, so every created activity's entry is removed when it
        // is destroyed.
        CDConfigs.tryClearSendId(activity.hashCode().toString())
    }

    /**
     * Description : 前后台监听器
     */
    interface ForegroundListener {
        /**
         * 切换到前台
         */
        fun onForeground()

        /**
         * 进入前台界面
         */
        fun onEnterForegroundPage()

        /**
         * 切换到后台
         */
        fun onBackground()
    }

    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
}
