/*
 * Runs in-app updates through a CDAppUpdateManager held by this singleton and created on first
 * use, and reports update events to SensorsDataHelper. startUpdate maps an integer mode to an
 * update type and starts the flow with a callback. resumeUpdate and unregisterUpdate act only
 * after that manager exists. When the callback hears that a download has finished, it sets
 * snackBarShow and posts on the appUpdateSnackBarShow bus so observers can react.
 */
package com.tormelin.ereader.repository

import android.app.Activity
import com.tormelin.ereader.appupdate.gooele.CDAppUpdateManager
import com.tormelin.ereader.appupdate.gooele.CDAppUpdateType
import com.tormelin.ereader.appupdate.gooele.CDAppUpdateUserSelectType
import com.tormelin.ereader.appupdate.gooele.UpdateCallback
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.jeremyliao.liveeventbus.LiveEventBus

object AppUpdateHelper {
    var appUpdateManager: CDAppUpdateManager? = null

    var snackBarShow = false
        private set

    fun startUpdate(activity: Activity, updateMode: Int) {
        if (appUpdateManager == null) {
            appUpdateManager = CDAppUpdateManager()
        }
        // Only modes 2 and 0 start a flow; mode 1, for example, maps to null, so the call creates
        // the manager if needed and then does nothing.
        val updateType = when (updateMode) {
            2 -> CDAppUpdateType.IMMEDIATE
            0 -> CDAppUpdateType.FLEXIBLE
            else -> null
        }
        updateType?.let {
            appUpdateManager!!.startUpdate(activity, it, AppUpdateCallback())
        }
    }

    fun resumeUpdate() {
        // Does nothing until startUpdate has run, because the manager is created only there.
        appUpdateManager?.installUpdate()
    }

    fun unregisterUpdate() {
        // The manager is released but still referenced, so a later startUpdate reuses it instead
        // of creating a new one.
        appUpdateManager?.release()
    }

    fun setSnackBarShow(show: Boolean) {
        snackBarShow = show
        // The field is set before posting, so observers that read snackBarShow see the new
        // value. The Unit payload carries nothing.
        LiveEventBus.get<Any>("appUpdateSnackBarShow").post(Unit)
    }


    private class AppUpdateCallback : UpdateCallback {
        override fun onUpdateAvailable(available: Boolean) {
            //上报
            val report = hashMapOf<String, Any>(
                "position" to 70040001L,
                "Availability" to (if (available) 1 else 0),
            )
            SensorsDataHelper.reportCDExposure(report)
        }

        /**
         * Each choice maps to a Result code: failed is -1, cancel is 0, confirm is 1. The when has
         * no else, so it covers every value of the type.
         */
        override fun onUserSelect(selectType: CDAppUpdateUserSelectType) {
            //上报
            val report = hashMapOf<String, Any>(
                "position" to 70040002L,
                "Result" to when (selectType) {
                    CDAppUpdateUserSelectType.FAILED -> -1
                    CDAppUpdateUserSelectType.CANCEL -> 0
                    CDAppUpdateUserSelectType.CONFIRM -> 1
                },
            )
            SensorsDataHelper.reportCDClick(report)
        }

        override fun onDownloaded() {
            // The download turns the snackbar flag on and notifies observers.
            setSnackBarShow(true)
        }

        override fun onFailed() {

        }

        override fun onCanceled() {

        }

        override fun onError(exception: Exception) {

        }
    }


}
