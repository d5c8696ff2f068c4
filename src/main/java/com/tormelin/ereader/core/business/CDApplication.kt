/*
 * Sets up the app process when it starts. It publishes the application context in two static
 * fields and forwards every activity lifecycle callback to ActivityLifecycleTracker. It then
 * initialises ARouter, navigates to a module-init route, initialises Coil and requests the current
 * user.
 */
package com.tormelin.ereader.core.business

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.tormelin.ereader.ActivityLifecycleTracker
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.CoilImageLoader
import com.tormelin.ereader.service.provider.RouterConstants

class CDApplication : Application() {

    companion object {
        /**
         * Both fields are set at the start of onCreate, and reading either one earlier throws
         * UninitializedPropertyAccessException. They hold the application context, not an
         * activity, so they keep no screen alive.
         */
        @JvmStatic
        lateinit var CONTEXT: Context

        /** The context whose resources the app's texts are read from. */
        @JvmStatic
        lateinit var RESOURCE_CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        // CDHttpClient.baseUrl and CDConfigs read CONTEXT, so it is assigned before any of the
        // steps below run.
        CONTEXT = applicationContext
        RESOURCE_CONTEXT = applicationContext
        // The callbacks are registered in Application.onCreate, before any activity exists, so the
        // tracker sees each activity from its creation.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
                ActivityLifecycleTracker.activityCreated(activity, savedInstanceState)

            override fun onActivityStarted(activity: Activity) = ActivityLifecycleTracker.activityStarted(activity)
            override fun onActivityResumed(activity: Activity) = ActivityLifecycleTracker.activityResumed(activity)
            override fun onActivityPaused(activity: Activity) = ActivityLifecycleTracker.activityPaused(activity)
            override fun onActivityStopped(activity: Activity) = ActivityLifecycleTracker.activityStopped(activity)
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
                ActivityLifecycleTracker.activitySaveInstanceState(activity, outState)

            override fun onActivityDestroyed(activity: Activity) = ActivityLifecycleTracker.activityDestroyed(activity)
        })
        // The router must be initialised before the next line builds and navigates to a route
        // through it.
        ARouter.init(this)
        ARouter.getInstance().build(RouterConstants.MODULE_INIT_REPORT_KOCHAVA).navigation()
        CoilImageLoader.initCoilLibrary(this)
        // Requesting the user comes last, after the context fields and the libraries above are set
        // up.
        UserManager.requestUser()
    }
}
